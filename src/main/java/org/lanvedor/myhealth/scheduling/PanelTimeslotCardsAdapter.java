/*
 * Supplies a list view with one card per slot group, each card listing its slots under date
 * headers and labelled with visit names taken by position from a shared list. The adapter keeps
 * its own list of groups. addPanelCards drops every group whose first slot falls on the same local
 * date as the first incoming group, then appends the new groups. One selected position is tracked:
 * a card's select button stores the position tagged on its parent view, then forwards the click,
 * and getView styles that card as selected on the next redraw.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleSlotGroup;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingSlot;

public class PanelTimeslotCardsAdapter extends BaseAdapter {

    /* List of panel cards. */
    ArrayList<OrionPanelBundleSlotGroup> panelCards = new ArrayList<>();
    Context mContext;
    /**
     * -1 means no card is selected; clear() resets it to this value and getView compares each
     * position against it.
     */
    int mSelectedCardPosition = -1;
    View.OnClickListener mcardClickListener;
    OrionPanelBundleSlotGroup mSelectedCard;
    /**
     * Indexed by a running slot count across all date sections of a card, so it must hold at least
     * as many names as the largest card has slots.
     */
    ArrayList<String> visitNamesInGroup;
    private LayoutInflater inflater;

    public PanelTimeslotCardsAdapter(Context context, ArrayList<OrionPanelBundleSlotGroup> panelCards,
                                     ArrayList<String> visitNamesInGroup, View.OnClickListener cardClickListener) {
        mContext = context;
        // Only the references are copied, so later removals here leave the caller's list unchanged
        // while the group objects stay shared.
        this.panelCards.addAll(panelCards);
        this.visitNamesInGroup = visitNamesInGroup;
        mcardClickListener = cardClickListener;
        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    /**
     * Add new panel cards to existing cards list.
     * @param cardsToAdd new cards to be added.
     */
    public void addPanelCards(ArrayList<OrionPanelBundleSlotGroup> cardsToAdd)  {
        if(cardsToAdd == null || cardsToAdd.size() == 0) {
            return;
        }

        // Timestamps are epoch milliseconds stored as strings, and the first incoming group's
        // first slot decides which date is replaced; a group with no slots would fail here with an
        // index error.
        long firstCardFirstSlotDate = Long.parseLong(cardsToAdd.get(0).getGroupSlots()[0].getAvailableTimeSlot());
        String nextGroup = SimpleDateFormat.getDateInstance().format(new Date(firstCardFirstSlotDate));

        // The selected card is captured before removal shifts positions. Example: with Mon, Tue,
        // Mon cards and Tue (index 1) selected, adding Monday cards removes indices 0 and 2, and
        // indexOf then finds Tue at 0; if the selected card itself is removed, the position
        // becomes -1.
        OrionPanelBundleSlotGroup selectedCard = (mSelectedCardPosition >= 0 && mSelectedCardPosition < panelCards.size())
                ? panelCards.get(mSelectedCardPosition) : null;

        // Clear existing visits for this date.
        panelCards.removeIf(panel -> {
            long firstSlotDate = Long.parseLong(panel.getGroupSlots()[0].getAvailableTimeSlot());
            String groupDate = SimpleDateFormat.getDateInstance().format(new Date(firstSlotDate));
            if (nextGroup.equals(groupDate)) {
                return true;
            }
            return false;
        });
        if (selectedCard != null) {
            mSelectedCardPosition = panelCards.indexOf(selectedCard);
        }

        // New groups go to the end, so a re-fetched date is listed after the dates already shown.
        panelCards.addAll(cardsToAdd);
        notifyDataSetChanged();
    }

    /**
     * Clears the cards list.
     */
    public void clear()  {
        panelCards.clear();
        mSelectedCardPosition = -1;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return panelCards.size();
    }

    @Override
    public Object getItem(int position) {
        return panelCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if(convertView == null) v = inflater.inflate(R.layout.schedule_panel_timeslots_card_view, parent, false);
        else v = convertView;
        OrionPanelBundleSlotGroup bundleCard = (OrionPanelBundleSlotGroup) getItem(position);
        setCardContent(v, bundleCard);

        ViewGroup bordered_layout = v.findViewById(R.id.bordered_layout);
        bordered_layout.setTag(position);
        Button select_card_btn = v.findViewById(R.id.select_card_btn);
        select_card_btn.setTag(bundleCard);

        // Highlight the selected card.
        if(position == mSelectedCardPosition){
            select_card_btn.setBackgroundColor(this.mContext.getColor(R.color.veryDarkGray));
            select_card_btn.setText("Selected");
            select_card_btn.setTextColor(this.mContext.getColor(R.color.White));
            bordered_layout.setBackground(this.mContext.getDrawable(R.drawable.shc_border_darkgray));
        }
        else{
            select_card_btn.setText("Select");
            select_card_btn.setTextColor(this.mContext.getColor(R.color.shcGray));
            select_card_btn.setBackground((LayerDrawable)this.mContext.getResources().getDrawable(R.drawable.shc_border_darkgray));
            bordered_layout.setBackground(this.mContext.getDrawable(R.drawable.shc_border_brightgray));
        }

        select_card_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup parent = (ViewGroup) view.getParent();
                // The position comes from the tag set on bordered_layout, so the button is
                // expected to sit directly inside that layout; nothing here calls
                // notifyDataSetChanged, so the highlight moves only when the list is next redrawn.
                mSelectedCardPosition = (int) parent.getTag();
                if(mcardClickListener != null)  mcardClickListener.onClick(view);
            }
        });

        return v;
    }

    private void setCardContent(View card, OrionPanelBundleSlotGroup bundleCard) {
        // A LinkedHashMap keeps the sections in the order each date first appears among the slots.
        Map<String, ArrayList<OrionVisitSchedulingSlot>> sectionedSlots = new LinkedHashMap<>();

        OrionVisitSchedulingSlot[] slots = bundleCard.getGroupSlots();

        // Produces the weekday name, an unpadded month, a two-digit day and a four-digit year,
        // always in the fixed Pacific zone rather than the device zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE M/dd/yyyy");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));

        for(OrionVisitSchedulingSlot slot : slots) {
            long slotTimeStamp = Long.parseLong(slot.getAvailableTimeSlot());
            String slotDate = simpleDateFormat.format(new Date(slotTimeStamp));
            if(!sectionedSlots.containsKey(slotDate))  {
                ArrayList<OrionVisitSchedulingSlot> sectionSlots = new ArrayList<>();
                sectionSlots.add(slot);
                sectionedSlots.put(slotDate, sectionSlots);
            }
            else  {
                ArrayList<OrionVisitSchedulingSlot> sectionSlots = sectionedSlots.get(slotDate);
                sectionSlots.add(slot);
            }
        }

        ViewGroup slotsContainerLayout = card.findViewById(R.id.slots_container_layout);
        // Recycled card views still hold the previous group's rows, so they are removed before
        // rebuilding.
        slotsContainerLayout.removeAllViewsInLayout();
        // The count follows the sectioned order, not array order: slots [A day1, B day2, C day1]
        // become day1:[A, C] and day2:[B], so A, C and B get names 0, 1 and 2.
        int slotNum = 0;

        for(Map.Entry<String, ArrayList<OrionVisitSchedulingSlot>> entry : sectionedSlots.entrySet()) {
            String date = entry.getKey();
            ArrayList<OrionVisitSchedulingSlot> sectionSlots = entry.getValue();

            // Create the section header for this date
            TextView sectionHeader = (TextView) this.inflater.inflate (R.layout.schedule_section_header,null);
            sectionHeader.setText(date);
            slotsContainerLayout.addView(sectionHeader);

            // Create rows for each slot in this group.
            for (OrionVisitSchedulingSlot slot : sectionSlots) {
                PanelCardVisitView visitLayout = new PanelCardVisitView(mContext);
                String visitName = null;
                // The provider's name is appended only when both its NPI and name are non-empty.
                if(slot.getProvider() != null && !TextUtils.isEmpty(slot.getProvider().getNpi()) && !TextUtils.isEmpty(slot.getProvider().getName()))  {
                    visitName = visitNamesInGroup.get(slotNum) + " with " + slot.getProvider().getName();
                }
                else  {
                    visitName = visitNamesInGroup.get(slotNum);
                }
                visitLayout.setupVisitLayout(slot, visitName);
                slotsContainerLayout.addView(visitLayout);
                slotNum ++;
            }
        }
    }

    public int getSelectedCardPosition()  {
        return mSelectedCardPosition;
    }

    /**
     * Does not notify the list, so the card styling changes only on the next redraw.
     */
    public void setSelectedCardPosition(int position)  {
        mSelectedCardPosition = position;
    }
}
