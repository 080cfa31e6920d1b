/*
 * onViewCreated picks one of three sources. A local transition-care list is used when the
 * transitionCare argument is true; otherwise the ED or inpatient hospital-info endpoint is chosen
 * by app mode. The load runs asynchronously behind a spinner. Each callback turns its response
 * into rows of four strings in mCategories, and showCategories then either lists their titles or
 * shows the error text. A tap finds its row by position, so titles and mCategories must stay in
 * the same order. openCategory then opens the in-app page, or opens the browser and logs an
 * external-web event.
 */
package org.lanvedor.myhealth.inpatient.hospitalinfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.api.OrionMockAPI;
import org.taltara.myhealth.orionapi.model.OrionHospitalInfo;
import org.taltara.myhealth.orionapi.model.OrionHospitalInfoCategory;
import org.taltara.myhealth.orionapi.model.ed.OrionTransitionCare;
import org.taltara.myhealth.orionapi.model.ed.OrionTransitionCareCategory;

/**
 * The categories of the HOSPITAL INFO item (the hospital view's list, or the emergency
 * department's under ED INFO) and, with the argument transitionCare, of the TRANSITION CARE item.
 * A category whose page belongs to the app (an "internal:" url, a hospital-info category that is
 * not external, or a transition-care internalUrl) opens in the app's web view; any other link opens
 * in the browser.
 */
public class HospitalInfoFragment extends MyChartFragment {

    private static final String INTERNAL_URL_PREFIX = "internal:";

    private ListView mCategoriesListView;
    private TextView mErrorTextView;

    /** Per row: title, content, the page to open in the app (or null) and the link for the browser. */
    private final ArrayList<String[]> mCategories = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hospital_info_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCategoriesListView = view.findViewById(R.id.categories_listview);
        mErrorTextView = view.findViewById(R.id.error_textview);
        // position indexes mCategories directly, because showCategories adds the titles in the
        // same order.
        mCategoriesListView.setOnItemClickListener((parent, row, position, id) -> openCategory(mCategories.get(position)));

        String relationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();
        showSpinner();
        // getBoolean returns false when the key is absent, so a missing argument means hospital
        // info.
        if (getArguments() != null && getArguments().getBoolean("transitionCare")) {
            // The server has no transition-care endpoint: the app's own list is used.
            OrionMockAPI.getEDTransitionCare(relationshipId, this::onTransitionCareLoaded);
        } else if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.EMERGENCY_DEPT) {
            OrionApi.getEDHospitalInfo(relationshipId, this::onHospitalInfoLoaded);
        } else {
            OrionApi.getInPatientHospitalInfo(relationshipId, this::onHospitalInfoLoaded);
        }
    }

    private void onHospitalInfoLoaded(OrionAPIResult result) {
        JSONObject response = responseObject(result, "hospitalInfoResponse");
        // The previous rows are always cleared, so a failed reload shows the error instead of
        // stale rows.
        mCategories.clear();
        if (response != null) {
            OrionHospitalInfo hospitalInfo = new OrionHospitalInfo();
            hospitalInfo.setJSONObject(response);
            for (OrionHospitalInfoCategory category : hospitalInfo.getHospitalInfoCategories()) {
                // A null url is treated as empty, so it never counts as internal.
                String url = category.getUrl() == null ? "" : category.getUrl();
                boolean internal = url.startsWith(INTERNAL_URL_PREFIX);
                // For example, "internal:visiting" gives the app page "visiting". A plain web
                // address on an external category gives null, so the browser opens it. On a
                // non-external category the whole url, even an empty one, becomes the app page.
                String appUrl = internal ? url.substring(INTERNAL_URL_PREFIX.length()) : category.isExternal() ? null : url;
                mCategories.add(new String[]{category.getTitle(), category.getContent(), appUrl, url});
            }
        }
        showCategories(response != null);
    }

    private void onTransitionCareLoaded(OrionAPIResult result) {
        JSONObject response = responseObject(result, "transitionCareResponse");
        mCategories.clear();
        if (response != null) {
            OrionTransitionCare transitionCare = new OrionTransitionCare();
            transitionCare.setJSONObject(response);
            for (OrionTransitionCareCategory category : transitionCare.getTransitionCareCategories()) {
                // A null or empty internalUrl gives null, so the row falls back to its url in the
                // browser.
                String appUrl = TextUtils.isEmpty(category.getInternalUrl()) ? null : category.getInternalUrl();
                mCategories.add(new String[]{category.getTitle(), category.getContent(), appUrl, category.getUrl()});
            }
        }
        showCategories(response != null);
    }

    /** The object under key of a response without connection error, or null. */
    private static JSONObject responseObject(OrionAPIResult result, String key) {
        // A connection error or any missing part of the result yields null, which the callers
        // treat as a failed load.
        if (result.getConnectionError() != null || result.getResponseObject() == null
                || result.getResponseObject().getOrionResponseJSONObject() == null) {
            return null;
        }
        try {
            return result.getResponseObject().getOrionResponseJSONObject().getJSONObject(key);
        } catch (JSONException e) {
            // A key that is absent or not an object also yields null.
            return null;
        }
    }

    private void showCategories(boolean loaded) {
        // The answer can come after the view is gone.
        if (getView() == null) {
            return;
        }
        dismissSpinner();
        // A successful answer with no categories shows the same error text as a failure.
        if (!loaded || mCategories.isEmpty()) {
            mCategoriesListView.setVisibility(View.GONE);
            mErrorTextView.setVisibility(View.VISIBLE);
            return;
        }
        ArrayList<String> titles = new ArrayList<>();
        for (String[] category : mCategories) {
            titles.add(category[0]);
        }
        // Each title is bound into title_textview of the row layout.
        mCategoriesListView.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.hospital_info_row, R.id.title_textview, titles));
    }

    private void openCategory(String[] category) {
        // category[2] is checked for null rather than empty, so a non-external category with an
        // empty url still navigates, with an empty url argument.
        if (category[2] != null) {
            Bundle args = new Bundle();
            args.putString("title", category[0]);
            args.putString("content", category[1]);
            args.putString("url", category[2]);
            NavHostFragment.findNavController(this).navigate(R.id.hospitalInfoPageFragment, args);
        } else if (!TextUtils.isEmpty(category[3])) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(category[3])));
            HashMap<String, Object> params = new HashMap<>();
            params.put("url", category[3]);
            // The event is logged after the browser is started, with no callback.
            OrionApi.logEvent(OrionLogEventType.EXTERNAL_WEB, params, null);
        }
    }
}
