/*
 * Shows one placemark's details in a bottom sheet: its title, an optional image, an HTML
 * description, a list of contact links and a directions button. newInstance packs the title, key
 * and placemark into the fragment arguments, and onCreate reads them back. onCreateView inflates
 * and styles the views, and each onResume calls refresh to fill them from those fields. Row clicks
 * and the directions button start activities or post events (BottomSheetEvent, OpenLinkEvent,
 * CallPermissionEvent) instead of calling the host directly. The static callUri is shared by every
 * instance.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Facility;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.ColorUtil;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.Misc;
import com.valrorio.meridian.internal.util.RecyclerViewOrderedListAdapter;
import com.valrorio.meridian.util.Strings;
import com.valrorio.meridian.views.MeridianLoader;
import com.bumptech.glide.Glide;

public class PlacemarkBottomSheet extends Fragment {
    /**
     * Static, so the number written by a phone-row click stays stored after the click returns,
     * including when only a CallPermissionEvent was posted.
     */
    private static String callUri;
    /**
     * May be null or empty from the arguments; refresh then fills it from the placemark's name or
     * type name.
     */
    private String title;
    private ImageView imageView;
    private ViewGroup imageFrame;
    /**
     * Null means the data has not arrived, and refresh then shows the loader instead of details.
     */
    private Placemark placemark;
    private LinksAdapter linksAdapter;
    private MeridianLoader loader;
    private EditorKey key;
    private TextView titleView;
    private TextView disabledView;
    private AppCompatButton directionsButton;
    private WebView descriptionView;
    private ProgressBar progressBar;

    /**
     * One row of the links list; its position is the sort key the adapter's compare uses.
     */
    private static class Section {
        private enum Type {
            TYPE_PHONE,
            TYPE_EMAIL,
            TYPE_WEBSITE
        }

        private final int position;
        private final Type type;
        private final String name;
        /**
         * The email address, phone number or URL that the row's click acts on.
         */
        private final String details;
        private final int iconRes;

        Section(@IntRange(from = 0) int position, @NonNull Type type, @NonNull String name, @Nullable String details, @DrawableRes int iconRes) {
            this.position = position;
            this.type = type;
            this.name = name;
            this.details = details;
            this.iconRes = iconRes;
        }
    }

    /**
     * Ordered list of contact rows, rebuilt by setPlacemark and bound through bindView.
     */
    private static class LinksAdapter extends RecyclerViewOrderedListAdapter {

        private final Resources resources;
        private final Activity activity;

        /**
         * Clears the list, then adds the email, phone and website rows in that order, each only if
         * its value passes the check. position grows only when a row is added, so positions stay
         * contiguous: a placemark with a phone and a valid URL but no valid email gets phone at 0
         * and website at 1. A null placemark leaves the list empty. The caller must call
         * notifyDataSetChanged afterwards, as refresh does.
         */
        void setPlacemark(@Nullable Placemark placemark) {
            clear();

            int position = 0;

            if (placemark != null && Misc.isEmailValid(placemark.getEmail())) {
                add(new Section(position++, Section.Type.TYPE_EMAIL, resources.getString(R.string.mr_send_email), placemark.getEmail(), R.drawable.mr_ic_mail));
            }
            if (placemark != null && !Strings.isNullOrEmpty(placemark.getPhone())) {
                add(new Section(position++, Section.Type.TYPE_PHONE, resources.getString(R.string.mr_call), placemark.getPhone(), R.drawable.mr_ic_phone));
            }
            if (placemark != null && Misc.isURLValid(placemark.getUrl())) {
                // No increment here because no row follows the website row.
                add(new Section(position, Section.Type.TYPE_WEBSITE, resources.getString(R.string.mr_visit_website), placemark.getUrl(), R.drawable.mr_ic_link));
            }
        }

        LinksAdapter(Activity activity) {
            // Passes the row class and the item layout used for every row to the base adapter.
            super(Section.class, R.layout.mr_placemark_bottomsheet_item);
            this.resources = activity.getResources();
            this.activity = activity;
        }

        @Override
        protected void bindView(@NonNull View itemView, Object item) {
            bindSection(itemView, (Section) item);
        }

        protected void bindSection(@NonNull final View itemView, @NonNull final Section section) {
            TextView nameView = itemView.findViewById(R.id.fps_section_name);
            TextView detailsView = itemView.findViewById(R.id.fps_section_details);
            nameView.setText(section.name);
            // Null or empty details are shown as an empty string.
            detailsView.setText(!Strings.isNullOrEmpty(section.details) ? section.details : "");
            (detailsView.getText() != null ? BottomSheetEvent.showPartial(true) : BottomSheetEvent.showPartial(false)).post();
            ImageView iconView = itemView.findViewById(R.id.fps_section_icon);
            iconView.setImageResource(section.iconRes);
            ColorUtil.tintImageView(iconView, ContextCompat.getColor(itemView.getContext(), R.color.mr_color_primary));
            View.OnClickListener listener = null;
            switch (section.type) {
                case TYPE_PHONE:
                    // When the device cannot call and is not in testing mode, the method returns
                    // before any listener is set, so the row has no click action.
                    if (!Dev.canMakeCall(itemView.getContext()) && !Dev.isTesting(itemView.getContext())) {
                        return;
                    }
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reached only in testing mode on a device that cannot call; the
                            // trimmed number is shown in a dialog instead.
                            if (!Dev.canMakeCall(itemView.getContext())) {
                                Misc.message(v.getContext(), resources.getString(R.string.mr_call), section.details.trim(), resources.getString(R.string.mr_close), new Misc.Callback() {
                                    @Override
                                    public void onPositiveButton(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            } else {
                                // Builds a tel URI from the trimmed number, for example " 5550100
                                // " becomes "tel:5550100".
                                callUri = "tel:" + section.details.trim();
                                // Without CALL_PHONE, only a CallPermissionEvent is posted and no
                                // call starts; callUri keeps the number.
                                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    new CallPermissionEvent().post();
                                } else {
                                    startCall(callUri, activity, resources.getString(R.string.mr_error_generic), resources.getString(R.string.mr_ok));
                                }
                            }
                        }
                    };
                    break;
                case TYPE_EMAIL:
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The mailto selector limits the choice to apps that handle
                            // ACTION_SENDTO, while the ACTION_SEND intent carries the recipient
                            // and empty subject and body.
                            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                            selectorIntent.setData(Uri.parse("mailto:"));
                            final Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{section.details});
                            intent.putExtra(Intent.EXTRA_SUBJECT, "");
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            intent.setSelector(selectorIntent);
                            v.getContext().startActivity(Intent.createChooser(intent, resources.getString(R.string.mr_send_email)));
                        }
                    };
                    break;
                case TYPE_WEBSITE:
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row's label becomes the link title and its URL the target;
                            // opening it is left to whoever handles OpenLinkEvent.
                            OpenLinkEvent.link(Link.forWebpage(section.name, section.details)).post();
                        }
                    };
                    break;
            }

            if (listener != null) {
                itemView.setOnClickListener(listener);
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareSections((Section) o1, (Section) o2);
        }

        /**
         * Sorts rows by ascending position, so rows appear as email, phone, website.
         */
        public int compareSections(@NonNull Section s1, @NonNull Section s2) {
            return Integer.compare(s1.position, s2.position);
        }
    }

    /**
     * The framework needs an empty public constructor to re-create the fragment; all state travels
     * in the arguments.
     */
    public PlacemarkBottomSheet() {

    }

    /**
     * A new fragment has no arguments, so a fresh Bundle is made. These key strings must match the
     * ones read in onCreate.
     */
    public static PlacemarkBottomSheet newInstance(String title, EditorKey key, Placemark data) {
        PlacemarkBottomSheet fragment = new PlacemarkBottomSheet();
        Bundle extras = fragment.getArguments();
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putSerializable("PlacemarkSheetFragment.PLACEMARK_TITLE", title);
        extras.putSerializable("PlacemarkSheetFragment.PLACEMARK_KEY", key);
        extras.putSerializable("PlacemarkSheetFragment.PLACEMARK_DATA", data);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the fields before super.onCreate. Without arguments, title, key and placemark stay
        // null.
        if (getArguments() != null) {
            key = (EditorKey) getArguments().getSerializable("PlacemarkSheetFragment.PLACEMARK_KEY");
            title = getArguments().getString("PlacemarkSheetFragment.PLACEMARK_TITLE");
            placemark = (Placemark) getArguments().getSerializable("PlacemarkSheetFragment.PLACEMARK_DATA");
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View sheet = inflater.inflate(R.layout.mr_placemark_bottomsheet, container, false);

        progressBar = sheet.findViewById(R.id.fps_progress);

        titleView = sheet.findViewById(R.id.fps_title);
        disabledView = sheet.findViewById(R.id.fps_disabled);

        loader = sheet.findViewById(R.id.fps_loader);
        // Starts with the loader idle; refresh runs it only while the placemark is null.
        loader.runAnimation(false);

        // bind views
        imageFrame = sheet.findViewById(R.id.fps_image_frame_container);
        imageView = sheet.findViewById(R.id.fps_image);

        // setup links
        RecyclerView linksView = sheet.findViewById(R.id.fps_links);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        linksView.setLayoutManager(layoutManager);
        // The adapter is made only while attached to an activity; if it is absent, refresh skips
        // the links list.
        if (getActivity() != null) {
            linksAdapter = new LinksAdapter(getActivity());
            linksView.setAdapter(linksAdapter);
        }

        // setup description
        descriptionView = sheet.findViewById(R.id.fps_description);
        directionsButton = sheet.findViewById(R.id.fps_directions_button);

        if (getContext() != null) {
            ColorUtil.tintBackground(directionsButton, ContextCompat.getColor(getContext(), R.color.mr_color_secondary));

            Drawable ic = ContextCompat.getDrawable(getContext(), R.drawable.mr_ic_directions);
            if (ic != null) {
                // mutate gives this drawable its own state, so the white filter does not change
                // other users of the same icon resource.
                ic.mutate();
                // BlendModeColorFilter exists only from API 29; older versions use the PorterDuff
                // overload with the same SRC_IN mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ic.setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(getContext(), R.color.mr_white), BlendMode.SRC_IN));
                } else {
                    ic.setColorFilter(ContextCompat.getColor(getContext(), R.color.mr_white), PorterDuff.Mode.SRC_IN);
                }
                // Converts 30 dp to pixels, for example 60 px at density 2.0, and shifts the
                // icon's bounds right by that amount.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
                ic.setBounds(padding, 0, padding + ic.getIntrinsicWidth(), ic.getIntrinsicHeight());
                directionsButton.setCompoundDrawables(ic, null, null, null);
            }
            directionsButton.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_white));
        }

        directionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows progress, asks for the partial sheet, then posts a directions link built
                // from the title and the key's id and parent, so key must not be null here.
                progressBar.setVisibility(View.VISIBLE);
                BottomSheetEvent.showPartial(true).post();
                OpenLinkEvent.link(Link.forDirectionsToPlacemark(title, key.getId(), key.getParent())).post();
            }
        });
        return sheet;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after onCreateView has set loader.
        loader.dispose();
    }

    /**
     * Copies the stored fields into the views; returns at once when the fragment is not added.
     */
    private void refresh() {
        if (!isAdded()) {
            return;
        }

        // Title fallback: the placemark's name, else its type name unless the type equals GENERIC
        // ignoring case. A placemark with no name and type "generic" keeps the empty title.
        if (Strings.isNullOrEmpty(title) && this.placemark != null) {
            if (!Strings.isNullOrEmpty(this.placemark.getName())) {
                this.title = this.placemark.getName();
            } else if (!this.placemark.getType().equalsIgnoreCase(Facility.Type.GENERIC.toString())) {
                this.title = this.placemark.getTypeName();
            }
        }

        titleView.setText(title);
        // Resets the disabled label and the directions button on each call so a state from an
        // earlier placemark does not stick.
        disabledView.setVisibility(View.GONE);

        directionsButton.setVisibility(View.VISIBLE);

        if (getContext() != null) {
            loader.setTintColor(ContextCompat.getColor(getContext(), R.color.mr_color_primary));
        }

        // Loading state: run the loader, hide the image and show an empty links list.
        if (placemark == null) {
            loader.setVisibility(View.VISIBLE);
            loader.runAnimation(true);
            imageFrame.setVisibility(View.GONE);
            if (linksAdapter != null) {
                linksAdapter.setPlacemark(null);
                linksAdapter.notifyDataSetChanged();
            }
        } else {
            // A disabled placemark shows the disabled label and hides the directions button that
            // was just made visible.
            if (placemark.isDisabled()) {
                disabledView.setVisibility(View.VISIBLE);
                directionsButton.setVisibility(View.GONE);
            }
            if (linksAdapter != null) {
                linksAdapter.setPlacemark(placemark);
                linksAdapter.notifyDataSetChanged();
            }
            // Stops the loader only if it is showing, which happens after a refresh without a
            // placemark.
            if (loader.getVisibility() == View.VISIBLE) {
                loader.setVisibility(View.GONE);
                loader.runAnimation(false);
            }
            if (Strings.isNullOrEmpty(placemark.getImageURL())) {
                imageFrame.setVisibility(View.GONE);
            } else {
                imageFrame.setVisibility(View.VISIBLE);
                // Glide is tied to this fragment's lifecycle, so the load follows the fragment's
                // lifecycle.
                Glide.with(PlacemarkBottomSheet.this).load(placemark.getImageURL()).into(imageView);
            }

            if (!Strings.isNullOrEmpty(placemark.getDescription())) {
                // The description goes through Misc.getFromFile and loads with the asset folder as
                // base URL, so relative references in the HTML resolve against the app's assets.
                descriptionView.loadDataWithBaseURL(
                        "file:///android_asset/",
                        Misc.getFromFile(descriptionView.getContext(), placemark.getDescription()),
                        "text/html; charset=utf-8", "utf-8", null);
                // Every link tapped in the description is handed to an ACTION_VIEW intent and kept
                // out of the WebView (returns true). If starting it throws, a short toast is shown
                // and false lets the WebView load the URL itself.
                descriptionView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        try {
                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(request.getUrl());
                            view.getContext().startActivity(intent);
                            return true;
                        } catch (Exception ex) {
                            if (getActivity() != null && getContext() != null) {
                                Context context = getActivity().getApplicationContext();
                                CharSequence text = getString(R.string.mr_error_opening_link);
                                int duration = Toast.LENGTH_SHORT;

                                Toast toast = Toast.makeText(context, text, duration);
                                toast.show();
                            }
                            return false;
                        }
                    }
                });
                descriptionView.setVisibility(View.VISIBLE);
            } else {
                descriptionView.setVisibility(View.GONE);
            }

            // Posted only when a placemark is present; the loading branch posts nothing.
            BottomSheetEvent.showPartial(true).post();
        }
    }

    /**
     * Does nothing if activity is null or CALL_PHONE is not granted. An empty callUri shows the
     * message passed in the errorMessage parameter, with the ok label.
     */
    private static void startCall(String callUri, Activity activity, String errorMessage, String ok) {
        if (activity != null && ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            if (Strings.isNullOrEmpty(callUri)) {
                Misc.message(activity, "", errorMessage, ok, new Misc.Callback() {
                    @Override
                    public void onPositiveButton(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                // ACTION_CALL dials without showing a dialer first, which is why the CALL_PHONE
                // check above comes first.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(callUri));
                activity.startActivity(callIntent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so the views are refilled from the stored fields whenever the
        // fragment comes back.
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posts the sheet state event each time the fragment starts, before onResume fills the
        // views.
        BottomSheetStateEvent.setState(7).post();
    }

}
