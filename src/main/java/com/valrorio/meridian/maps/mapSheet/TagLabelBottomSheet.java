/*
 * Lists tag labels in a bottom sheet, taken from a search for "kind=beacontag" limited to 50.
 * loadLinks fills links from the search response, leaving out map results, and both completion and
 * error post a SearchDoneEvent. The main-thread subscriber onUpdateUIEvent then hides the progress
 * bar and shows either the list or a no-results message. onResume searches only while links is
 * null; otherwise it reposts the done event to redraw from the kept results. Each row tap posts an
 * OpenLinkEvent for its link.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.ColorUtil;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.SearchRequest;
import com.valrorio.meridian.search.SearchResponse;
import com.valrorio.meridian.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagLabelBottomSheet extends Fragment {

    private static final String APP_KEY = "meridian.TagLabelBottomSheet.AppKey";

    private EditorKey appKey;
    private List<Link> links;
    private LinksAdapter adapter;
    private ProgressBar progressBar;
    private RecyclerView list;
    private TextView noResultsText;
    private SearchRequest searchRequest;

    /**
     * links is replaced with a fresh empty list before sending, so onUpdateUIEvent finds a
     * non-null list once a load has started. Any earlier search still held in searchRequest is
     * cancelled first. The list and the no-results text stay hidden until the done event decides
     * which to show.
     */
    private void loadLinks() {
        progressBar.setVisibility(View.VISIBLE);
        links = new ArrayList<>();

        if (searchRequest != null) {
            searchRequest.cancel();
        }

        searchRequest = new SearchRequest.Builder()
                .setQuery("kind=beacontag")
                .setLimit(50)
                .setAppKey(appKey)
                .setListener(new MeridianRequest.PageListener<SearchResponse>() {
                    // Results are appended to links rather than replacing it, so entries from more
                    // than one response add up; MAP-type results are skipped.
                    public void handleResponse(SearchResponse response) {
                        for (SearchResult r : response.getResults()) {
                            if (r.getType() == SearchResult.ResultType.MAP) continue;
                            Link link = Link.forSearchResult(r);
                            links.add(link);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Completion is signalled through the bus, so the UI work runs on the main
                        // thread through the subscriber's ThreadMode.MAIN, whatever thread calls
                        // back.
                        new SearchDoneEvent().post();
                    }

                    @Override
                    public void onResponse(SearchResponse response) {
                        handleResponse(response);
                    }
                }).setErrorListener(new MeridianRequest.ErrorListener() {
                    @Override
                    public void onError(Throwable error) {
                        // An error also ends the spinner. If nothing was added, links is empty and
                        // the no-results text appears.
                        new SearchDoneEvent().post();
                    }
                }).build();
        searchRequest.sendRequest();

        list.setVisibility(View.GONE);
        noResultsText.setVisibility(View.GONE);
    }

    public static TagLabelBottomSheet newInstance(EditorKey key) {
        TagLabelBottomSheet theFragment = new TagLabelBottomSheet();
        Bundle args = theFragment.getArguments();
        if (args == null) args = new Bundle();
        args.putSerializable(APP_KEY, key);
        theFragment.setArguments(args);
        return theFragment;
    }

    protected void cancelRequests() {
        if (searchRequest != null) {
            searchRequest.cancel();
        }
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            appKey = (EditorKey) args.getSerializable(APP_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle aSavedInstanceState) {
        View v = inflater.inflate(R.layout.mr_tag_label_sheet, parent, false);
        list = (RecyclerView) v.findViewById(R.id.ftl_list);
        noResultsText = (TextView) v.findViewById(R.id.ftl_no_results_text);
        progressBar = (ProgressBar) v.findViewById(R.id.ftl_progress);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the fragment resumes with results already loaded, no new search is sent; the repost
        // only redraws from links.
        if (links != null) {
            new SearchDoneEvent().post();
        } else {
            loadLinks();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs only while registered, between onStart and onStop. The empty-case message fills
     * mr_search_no_results with the labels string. adapter is null-checked because onDestroyView
     * clears it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUIEvent(final SearchDoneEvent event) {
        progressBar.setVisibility(View.GONE);
        if (links.size() == 0) {
            list.setVisibility(View.GONE);
            noResultsText.setText(getString(R.string.mr_search_no_results, getString(R.string.mr_labels)));
            noResultsText.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The adapter is created here, after onCreateView has found list and before onResume can post
     * the done event that notifies it.
     */
    @Override
    public void onViewCreated(View v, Bundle aSavedInstanceState) {
        super.onViewCreated(v, aSavedInstanceState);
        adapter = new LinksAdapter();
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        list.setAdapter(adapter);
    }

    private class SearchDoneEvent extends BaseEvent {}

    /**
     * Reads the outer links field directly, so it always reflects the fragment's current results;
     * getItemCount reports 0 before the first load.
     */
    class LinksAdapter extends RecyclerView.Adapter<LinksAdapter.ViewHolder> {

        public void bindLink(ViewHolder holder, final int position) {
            final Link link = links.get(position);
            holder.icon.setImageResource(R.drawable.mr_ic_tag_label);
            holder.titleText.setText(link.getName());
            if (getContext() != null) {
                ColorUtil.tintImageView(holder.icon, ContextCompat.getColor(getContext(), R.color.mr_color_secondary));
                holder.titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_color_secondary));
            }
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the link as coming from search and from the tapped view before posting
                    // it.
                    OpenLinkEvent.link(link).fromSearch().fromView(v).post();
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            RelativeLayout layout = (RelativeLayout) li.inflate(R.layout.mr_tag_list_item, parent, false);
            return new ViewHolder(layout);
        }

        @Override
        public int getItemCount() {
            return (links != null) ? links.size() : 0;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            bindLink(holder, position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            RelativeLayout layout;
            TextView titleText;

            public ViewHolder(final RelativeLayout itemLayout) {
                super(itemLayout);
                layout = itemLayout;
                icon = (ImageView) itemLayout.findViewById(R.id.ft_li_icon);
                titleText = (TextView) itemLayout.findViewById(R.id.ft_li_link_title);
            }
        }
    }
}
