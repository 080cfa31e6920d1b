/*
 * Builds a sectioned list of appointment times in which each flat row index maps either to a date
 * header title or to one provider-and-department entry. Each provider row lays out its slots as
 * tappable time cells wrapped into horizontal rows. The constructor and notifyDataSetChanged
 * derive both position maps from the caller's date-to-providers map, and getCount, getItem,
 * getItemViewType and getView all read those maps. The number of cells per row is measured once at
 * construction. A tapped cell records its row position and slot so that rebinding keeps the
 * highlight, and then the caller's click listener is called.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import epic.mychart.android.library.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.utilities.ImageDownloader;
import org.lanvedor.myhealth.utilities.ProviderImageCache;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingSlot;
import org.taltara.myhealth.orionapi.model.inpatient.OrionSecurityProfile;

public class TimeSlotsAdapter extends BaseAdapter {


    Context mContext;
    /**
     * Flat list position to provider entry, filled with consecutive positions right after each
     * date header.
     */
    HashMap<Integer, ProviderDepartmentSlotsMapping> mProviderPositionDataMapping;
    /**
     * Flat list position to date header title; its size is the number of dates shown.
     */
    HashMap<Integer,String> mDateHeaderPositionTitleMapping;
    /**
     * For each list position, the time cells created by the last bind of that row; the list is
     * replaced each time the row is bound.
     */
    HashMap<Integer, ArrayList<TextView>> mPositionSlotTextViewMapping;
    /**
     * Provider names whose image download has been started and not yet found in the cache, so
     * rebinding a row does not start a second download.
     */
    ArrayList<String> providersImageDownloadInProgress;


    /**
     * The caller's map of date title to provider entries, kept by reference, so
     * notifyDataSetChanged rebuilds positions from whatever the map holds at that moment.
     */
    private final HashMap<String,ArrayList<ProviderDepartmentSlotsMapping>> mDateProviderSlotsMappings;
    ImageDownloader.ImageDownloadedListener mImageDownloadListener;

    View.OnClickListener mSlotClickListener;

    /**
     * How many time cells fit in one horizontal row; computed once in the constructor from the
     * screen width.
     */
    int maxSlotNumberInInnerLayout = 0;

        // Declare Variables
    private LayoutInflater inflater;

    public static final int TYPE_DATE_HEADER = 0;
    public static final int TYPE_PROVIDER_SLOTS = 1;

    /**
     * List position of the row holding the selected cell, or -1 for none; it is compared with each
     * cell's id, which is set to its row position.
     */
    private int selectedPosition = -1;
    /**
     * Slot of the selected cell; a cell is highlighted only when both this and selectedPosition
     * match.
     */
    OrionVisitSchedulingSlot selectedSlot;


    public TimeSlotsAdapter(Context c, HashMap<String,ArrayList<ProviderDepartmentSlotsMapping>> schedulingMappings,
                            ImageDownloader.ImageDownloadedListener imageDownloadListener, View.OnClickListener slotClickListener){
        mProviderPositionDataMapping = new LinkedHashMap<>();
        mDateHeaderPositionTitleMapping = new LinkedHashMap<>();
        mPositionSlotTextViewMapping = new HashMap<>();
        providersImageDownloadInProgress = new ArrayList<>();
        mContext = c;
        mDateProviderSlotsMappings = schedulingMappings;
        mImageDownloadListener = imageDownloadListener;
        mSlotClickListener = slotClickListener;
        // An empty map leaves both position maps empty, so getCount returns 0.
        if(mDateProviderSlotsMappings.size() > 0) {
            getHeaderItemsMappings(mDateProviderSlotsMappings);
        }

        // Measuring needs mContext, so this has to run after mContext is assigned above.
        maxSlotNumberInInnerLayout = getMaxNumberOfItemsInLayout();

        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Total rows are headers plus provider entries; for example, one date with two providers gives
     * 1 + 2 = 3.
     */
    public int getCount(){
        int listCount = mDateHeaderPositionTitleMapping.size();
        if(listCount == 0) return 0;
        listCount += mProviderPositionDataMapping.size();

        return listCount;
    }

    /**
     * Returns the header title String for a header position, the ProviderDepartmentSlotsMapping
     * for a provider position, and null for a position in neither map.
     */
    public Object getItem(int position){
        if(mDateHeaderPositionTitleMapping.keySet().contains(position)){
            return mDateHeaderPositionTitleMapping.get(position);
        }
        else if(mProviderPositionDataMapping.keySet().contains(position)){
            return mProviderPositionDataMapping.get(position);
        }
        return null;
    }

    public long getItemId(int position){
        return position;
    }

    public int getSelectedSlotPosition(){
        return selectedPosition;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position not in the header map is treated as a provider row.
        if(mDateHeaderPositionTitleMapping.keySet().contains(position)) return TYPE_DATE_HEADER;
        return TYPE_PROVIDER_SLOTS;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only provider rows report as enabled; date headers do not.
        return getItemViewType(position) == TYPE_PROVIDER_SLOTS;
    }

    public View getView(final int position, View view, ViewGroup parent){

        int itemViewType = getItemViewType(position);
        // A layout is inflated only when there is no view to reuse; the list hands back views of
        // the same type, so a reused view already has the ids looked up below.
        if(view == null){
            switch (itemViewType){
                case TYPE_DATE_HEADER: view = inflater.inflate(R.layout.schedule_timeslots_section, parent, false); break;
                case TYPE_PROVIDER_SLOTS: view = inflater.inflate(R.layout.schedule_timeslot_provider_row, parent, false); break;
            }
        }

        switch (itemViewType) {
            case TYPE_DATE_HEADER:
                TextView titleTv = (TextView) view.findViewById(R.id.tvSectionTitle);
                titleTv.setText((String) getItem(position));
                break;
            case TYPE_PROVIDER_SLOTS:
                ProviderDepartmentSlotsMapping providerDeptInfo = (ProviderDepartmentSlotsMapping) getItem(position);
                setProviderInfo(view, providerDeptInfo);
                setSlotsForProvider(view, position, providerDeptInfo);
                break;
        }

        return view;
    }


    /**
     * Fills a provider row's name, department, city, network status and photo; because rows are
     * reused, each element is set or reset on every bind.
     */
    void setProviderInfo(View view, ProviderDepartmentSlotsMapping providerData){
        TextView providerNameTv = (TextView)view.findViewById(R.id.providername_tv);
        TextView departmentNametv = (TextView)view.findViewById(R.id.departmentName_tv);
        TextView departmentAddrTv = (TextView)view.findViewById(R.id.departmentAddress_tv);
        ImageView providerImageView = (ImageView)view.findViewById(R.id.provider_imageview);

        // Get insurance network status layout instance.
        InsuranceProviderNetworkView networkStatusLayout = (InsuranceProviderNetworkView)view.findViewById(R.id.network_status_layout);
        providerNameTv.setText(providerData.getProviderName());
        departmentNametv.setText(providerData.getDepartmentName());
        departmentAddrTv.setText(providerData.getDepartmentCityName());

        //Setup the insurance network status layout.
        OrionSecurityProfile curSecProfile = SHCApplication.getCurrentSecurityProfile();
        // Hidden first so a reused row does not keep the previous provider's network status;
        // setupLayout runs only with the INSNETWORKCHECK security point and a non-empty network.
        networkStatusLayout.setVisibility(View.GONE);
        if(curSecProfile != null && curSecProfile.hasSecurityPoints("INSNETWORKCHECK")) {
            // Check if Provider network is present and non-empty.
            if(!TextUtils.isEmpty(providerData.getProviderNetwork())) {
                networkStatusLayout.setupLayout(providerData.getProviderNetwork(), providerData.getInsurancePlanName());
            }
        }

        // A non-empty profile URL turns the name teal and stores the URL in the view tag;
        // otherwise the tag is the empty string, which the click handler treats as no link.
        if(providerData.getProviderProfileUrl() != null && !providerData.getProviderProfileUrl().equals("")){
            providerNameTv.setTextColor(mContext.getResources().getColor(R.color.shcTeal));
            providerNameTv.setTag(providerData.getProviderProfileUrl());

        }
        else{
            providerNameTv.setTextColor(mContext.getResources().getColor(R.color.shcPrimaryGray));
            providerNameTv.setTag("");
        }

        providerNameTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The URL is read from the tag at click time, so a reused view opens the profile
                // of the provider it currently shows.
                String providerProfileUrl = (String)v.getTag();
                if(!providerProfileUrl.equals("")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(providerProfileUrl));
                    mContext.startActivity(intent);
                }
            }
        });

        // The default picture is set first; a cached bitmap for this provider replaces it below.
        providerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.careteam_list_default));
        String providerImageUrl = providerData.getProviderImageUrl();
        if(providerImageUrl != null && !providerImageUrl.equals("")) {
            // The image cache is keyed by provider name, not by URL.
            Bitmap providerImage = ProviderImageCache.getInstance().getImage(providerData.getProviderName());
            if(providerImage != null){
                providerImageView.setImageBitmap(providerImage);
                // A cache hit clears the in-progress mark, so a later cache miss can download
                // again.
                if(providersImageDownloadInProgress.contains(providerData.getProviderName()))
                    providersImageDownloadInProgress.remove(providerData.getProviderName());
            }
            else{
                // Starts at most one pending download per provider name; marking the name makes
                // later binds for the same provider skip the download.
                if(!providersImageDownloadInProgress.contains(providerData.getProviderName())) {
                    ImageDownloader downloader = new ImageDownloader(mContext, mImageDownloadListener);
                    downloader.downloadImage(providerImageUrl, providerData.getProviderName());
                    providersImageDownloadInProgress.add(providerData.getProviderName());
                }
            }
        }

    }

    /**
     * Rebuilds the row's time cells from scratch. Cells fill horizontal rows of
     * maxSlotNumberInInnerLayout, and the last row is padded with empty cells so every cell has
     * the same width. For example, with 4 per row and 6 slots, the first row holds 4 cells and the
     * second holds 2 cells plus 2 empty ones.
     */
    void setSlotsForProvider(View view, int position, ProviderDepartmentSlotsMapping providerData){

        // Setup inner linear layout with provider slots to be displayed.
        LinearLayout slotsContainerLayout = (LinearLayout)view.findViewById(R.id.slots_container_layout);

        // Clear all views under inner linear layout
        slotsContainerLayout.removeAllViewsInLayout();

        ArrayList<OrionVisitSchedulingSlot> slots = providerData.getProviderDepartmentSlots();
        int slotsNumber = slots.size();
        // The duration label comes from the first slot only, so the entry must hold at least one
        // slot; an empty list makes get(0) throw.
        String slotLength = slots.get(0).getTimeSlotLength();

        TextView slotLenTv = (TextView)view.findViewById(R.id.appt_duration_tv);
        slotLenTv.setText(slotLength + " appointment");
        // Width MATCH_PARENT with weight 1 shares each row equally among its cells; this one
        // params object is reused for every time cell and every empty cell.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1
        );
        params.setMargins(SHCMiscUtilities.dpToPixels(5.0f, mContext),
                SHCMiscUtilities.dpToPixels(5.0f,mContext), SHCMiscUtilities.dpToPixels(5.0f,mContext),
                SHCMiscUtilities.dpToPixels(5.0f, mContext));

        LinearLayout innerLayout = new LinearLayout(mContext);
        innerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Maintain a list of provider slot text views for each position.
        int innerLayVisibleChildCount = 0; //A count to ensure slots count are properly added to slot layout based on max items in Layout.
        if(mPositionSlotTextViewMapping.containsKey(position)){
            mPositionSlotTextViewMapping.remove(position);
        }

        // Cells from this bind are collected here and stored under this position at the end,
        // replacing the previous list.
        ArrayList<TextView> providerSlotTextViews = new ArrayList<>();

        // Times are shown on a 12-hour clock with AM/PM in the America/Los_Angeles zone, whatever
        // zone the device uses.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
        sdf.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));

        Typeface tf = SHCCustomFont.fromString("sanspro_regular", mContext);

        for (int i = 0; i < slotsNumber; i++) {
            // A full row is attached and a fresh one is started before the next cell is added, so
            // no row holds more than the maximum.
            if (innerLayVisibleChildCount == maxSlotNumberInInnerLayout) {
                slotsContainerLayout.addView(innerLayout);
                innerLayout = new LinearLayout(mContext);
                innerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                innerLayout.setOrientation(LinearLayout.HORIZONTAL);
                innerLayVisibleChildCount = 0;
            }

            OrionVisitSchedulingSlot slot = slots.get(i);
            String timeSlotInEpoch = slot.getAvailableTimeSlot();
            // The slot time is a string of epoch milliseconds; a non-numeric value makes parseLong
            // throw NumberFormatException.
            long numInMillis = Long.parseLong(timeSlotInEpoch);
            Date date = new Date(numInMillis);

            TextView slotTextView = new TextView(mContext);


            // The cell id carries the list position so processSlotSelected can recover which row
            // was tapped.
            slotTextView.setId(position);
            slotTextView.setText(sdf.format(date));
            // Text size is fitted between 10 and 30 sp in 1 sp steps to fill the cell.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(slotTextView, 10, 30, 1, TypedValue.COMPLEX_UNIT_SP);
            slotTextView.setTextAppearance(mContext, android.R.style.Widget_DeviceDefault);

            slotTextView.setGravity(Gravity.CENTER);

            slotTextView.setTypeface(tf);
            slotTextView.setPadding(SHCMiscUtilities.dpToPixels(5.0f, mContext),
                    SHCMiscUtilities.dpToPixels(5.0f,mContext), SHCMiscUtilities.dpToPixels(5.0f,mContext),
                    SHCMiscUtilities.dpToPixels(5.0f, mContext));

            slotTextView.setLayoutParams(params);
            slotTextView.setLines(1);

            slotTextView.setClickable(true);
            slotTextView.setFocusable(true);
            // The tag carries the slot itself, which is read back on tap.
            slotTextView.setTag(slot);
            // Only a cell whose row and slot both match the stored selection is drawn dark; every
            // other cell gets the bordered background.
            if(selectedPosition == position && selectedSlot != null && slot.isEqual(selectedSlot)){
                slotTextView.setBackgroundColor(Color.DKGRAY);
                slotTextView.setTextColor(Color.WHITE);
            }
            else {
                setBorderBackground(slotTextView);
                slotTextView.setTextColor(Color.DKGRAY);
            }
            slotTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processSlotSelected(v);
                }
            });

            innerLayout.addView(slotTextView);
            providerSlotTextViews.add(slotTextView);
            ++innerLayVisibleChildCount;

        }

        // In cases where slot count are less than max slots that can be added, make sure empty views are added accordingly to maintain consistent proportions.
        int emptyCellCount = maxSlotNumberInInnerLayout - innerLayVisibleChildCount;
        // Padding cells go only into the last row, since earlier rows are always full.
        if(emptyCellCount > 0){
            for(int i = 0; i < emptyCellCount; i++){
                TextView emptyTV = new TextView(mContext);
                emptyTV.setClickable(false);
                emptyTV.setFocusable(false);
                emptyTV.setLayoutParams(params);
                innerLayout.addView(emptyTV);
            }
        }

        // The last row is attached here, because the loop attaches a row only when the next cell
        // would overflow it.
        slotsContainerLayout.addView(innerLayout);

        mPositionSlotTextViewMapping.put(position, providerSlotTextViews);

    }

        // Helper functions
    int getMaxNumberOfItemsInLayout(){
        // Measures a sample cell with text "00:00 AM" at 15 sp, with the same font and padding,
        // then divides the usable screen width by its width. For example, a 1080 px screen and a
        // 200 px cell give (1080 - 32) / 200 = 5 by integer division, minus 1, so 4 cells per row.
        Typeface tf = SHCCustomFont.fromString("sanspro_regular", mContext);
        TextView slotTextView = new TextView(mContext);
        slotTextView.setText("00:00 AM");
        slotTextView.setTextSize(15);
        slotTextView.setTextAppearance(mContext, android.R.style.Widget_DeviceDefault);

        slotTextView.setTypeface(tf);
        slotTextView.setPadding(SHCMiscUtilities.dpToPixels(5.0f, mContext),
                SHCMiscUtilities.dpToPixels(5.0f,mContext), SHCMiscUtilities.dpToPixels(5.0f,mContext),
                SHCMiscUtilities.dpToPixels(5.0f, mContext));
        slotTextView.setLines(1);
        // Both specs are 0, which is UNSPECIFIED, so the measured width is the text's natural
        // width plus padding.
        slotTextView.measure(0,0);
        double textViewWidth = slotTextView.getMeasuredWidth();

        // Fetch screen width using window manager.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        int deviceWidth = displayMetrics.widthPixels;

        double maxCellCount = (deviceWidth - 32)/(int)textViewWidth;

        // The result is one less than the number of sample widths that fit; real cells also carry
        // 5 dp margins on each side, which the sample measurement does not include.
        return (int)maxCellCount - 1;

    }

    /**
     * Stores the tapped cell's row (from its id) and slot (from its tag) before calling the
     * caller's listener, so a refresh started from that listener already draws the new highlight.
     */
    void processSlotSelected(View v){

        // Update the selected position indicator to be used later when view is reused and position is to be maintained.
        selectedPosition = v.getId();
        selectedSlot = (OrionVisitSchedulingSlot) v.getTag();

        if(mSlotClickListener != null){
            mSlotClickListener.onClick(v);
        }
    }

    /**
     * Assigns positions in the map's iteration order: each date header, then its providers. For
     * example, date A with 2 providers and date B with 1 gives A at 0, its providers at 1 and 2, B
     * at 3 and its provider at 4.
     */
    private void getHeaderItemsMappings(HashMap<String, ArrayList<ProviderDepartmentSlotsMapping>> schedulingItemsMapping){
        int headerPosition = -1;
        int providerPosition = 0;
        for(Map.Entry<String, ArrayList<ProviderDepartmentSlotsMapping>> schedulingMapping : schedulingItemsMapping.entrySet()){
            ArrayList<ProviderDepartmentSlotsMapping> providerSlots = schedulingMapping.getValue();

            // Each date header takes the position right after the last provider row of the previous date.
            headerPosition = headerPosition == -1 ? 0 : providerPosition;
            mDateHeaderPositionTitleMapping.put(headerPosition, schedulingMapping.getKey());

            // The returned value is the position after this date's last provider, which becomes
            // the next header's position.
            providerPosition = setProviderHeaderPositions(providerSlots, headerPosition);

        }
    }

    /**
     * Places providers at consecutive positions starting right after the header and returns the
     * next free position.
     */
    private int setProviderHeaderPositions(ArrayList<ProviderDepartmentSlotsMapping> providerSlots, int startPosition){

        int providerStartPosition = startPosition + 1;

        for(ProviderDepartmentSlotsMapping slotMapping : providerSlots){
            mProviderPositionDataMapping.put(providerStartPosition, slotMapping);
            ++providerStartPosition;
        }

        return providerStartPosition;
    }

    private void setBorderBackground(TextView textView){
        // mutate() gives this cell its own drawable state, so the color changes below do not alter
        // other users of the same resource.
        LayerDrawable layerDrawable = (LayerDrawable)mContext.getResources().getDrawable(R.drawable.shc_border_foursides).mutate();
        GradientDrawable background = (GradientDrawable)layerDrawable.findDrawableByLayerId(R.id.shape_border);
        background.setColor(mContext.getResources().getColor(R.color.shcBrightGray));
        GradientDrawable middle = (GradientDrawable)layerDrawable.findDrawableByLayerId(R.id.shape_content);
        // The outer layer is filled gray and the inner content layer gets a 2 px transparent
        // stroke.
        middle.setStroke(2,mContext.getResources().getColor(R.color.Transparent));
        textView.setBackground(layerDrawable);

    }

    /**
     * Only the position is cleared; that alone stops any highlight, because a cell needs both
     * position and slot to match.
     */
    public void resetSelection(){
        selectedPosition = -1;
    }

    @Override
    public void notifyDataSetChanged() {
        // Both position maps are cleared and rebuilt from the caller's map before the list
        // refreshes, so changes made to that map show up at the right positions.
        mDateHeaderPositionTitleMapping.clear();
        mProviderPositionDataMapping.clear();
        if(mDateProviderSlotsMappings.size() > 0) {
            getHeaderItemsMappings(mDateProviderSlotsMappings);
        }
        super.notifyDataSetChanged();
    }

    /////// SETTERS
    public void setSelectedPosition(int position){
        selectedPosition = position;
    }

    public void setSelectedSlot(OrionVisitSchedulingSlot slot){
        selectedSlot = slot;
    }
}
