/*
 * Wraps one pipeline event and its type descriptor, and turns them into what an alert list row
 * shows: a title, a date, an accent color and an icon. Title text comes from the descriptor's
 * singular or plural message. In that message, %[name]% markers are filled from the event's data
 * fields, and %@ is filled by the count or by the event type. Color and icon come from a Records
 * menu item matched by the descriptor's menu item name when one is found, and otherwise from the
 * descriptor's own values. Read and delete requests go to the remote API, and local state changes
 * only when the result carries no connection error.
 */
package org.lanvedor.myhealth.alertcenter;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import epic.mychart.android.library.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.menu.SHCMenuInitializer;
import org.lanvedor.myhealth.menu.SHCPostLoginMenu;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.model.pipeline_events.OrionPipelineEvent;
import org.taltara.myhealth.orionapi.model.pipeline_events.OrionPipelineEventTypeDescriptor;
import org.taltara.myhealth.shcappframework.menu.SHCMenuItem;

public class PipelineEventViewModel {
    /**
     * The event supplies per-instance data: count, data fields, dates, read and viewed flags, and
     * id.
     */
    OrionPipelineEvent mEvent;
    /**
     * The descriptor supplies per-type text, color, icon, menu item name and contexts, and may be
     * null; hasDescriptor lets callers check this before use.
     */
    OrionPipelineEventTypeDescriptor mOrionEventTypeDescriptor;

    public PipelineEventViewModel(OrionPipelineEvent event, OrionPipelineEventTypeDescriptor typeDescriptor){
        mEvent = event;
        mOrionEventTypeDescriptor = typeDescriptor;
    }

    /**
     * Gets the title based on the following logic:
     * If the descriptor is of the unknown type and has a message, that message becomes the title,
     * with the event type injected.
     * Otherwise:
     *   if count > 1, we use the plural message of the descriptor, still finding context injections
     *   else we use the singular message of the descriptor, still finding context injections
     * @return the title to display for the event
     */
    public String getDisplayTitle(){
        SHCApplication.getContext();

        // A null descriptor yields a fixed placeholder title instead of a descriptor message.
        if(mOrionEventTypeDescriptor == null){
            return "Invalid Event - Could not find descriptor";
        }else if(mOrionEventTypeDescriptor.getEventType().equalsIgnoreCase("unknown") &&
                !TextUtils.isEmpty(mOrionEventTypeDescriptor.getMessage())){

            if(!TextUtils.isEmpty(mEvent.getEventType())){
                // Only the first matching path replaces %@ with the event type; for example
                // "Unrecognized %@" with type "lab" gives "Unrecognized lab".
                return mOrionEventTypeDescriptor.getMessage().replace("%@", mEvent.getEventType());
            }else{
                return mOrionEventTypeDescriptor.getMessage().replace("%@", "Empty Event Type");
            }

        }else{
            // A count above one picks the plural message, and a count of zero or one picks the
            // singular message.
            if(mEvent.getCount() > 1){
                String title = mOrionEventTypeDescriptor.getPluralMessage();
                Log.d("PipelineViewModel", "count > 1, descriptor plural message before: " + title);

                // Data fields are filled before %@ is replaced, so a data field value that
                // contains %@ would also receive the count.
                if(mEvent.hasDataFields())
                    title = formatMessage(title);

                // Example: plural "%@ new results" with count 3 becomes "3 new results".
                title = title.replace("%@",  String.valueOf(mEvent.getCount()));
                Log.d("PipelineViewModel", "count > 1, descriptor plural message after: " + title);
                return title;
            }else{
                String title = mOrionEventTypeDescriptor.getMessage();
                Log.d("PipelineViewModel", "count == 1, descriptor message: " + title);
                if(mEvent.hasDataFields())
                    return formatMessage(title);
                else
                    return title;
            }
        }
    }

    //formats the message and strategically jams in the string values of the datafields, if
    //the event has them and the descriptor message or plural message indicates where they
    //should go in the string.
    private String formatMessage(String message){

        // Each "]%" ends a marker, so a chunk holds leading text plus at most one marker opened by
        // "%[". Split drops trailing empty strings, and a message made only of "]%" splits to an
        // empty array and is returned as is.
        String[] messageChunks = message.split("]%");
        if(messageChunks.length == 0)
            return message;

        String finalMessage = "";
        for(String chunk : messageChunks){
            // Chunks without "%[" are appended unchanged.
            int index = chunk.indexOf("%[");
            if(index != -1){
                //if we found the data field identifier, retrieve the data field by its name
                String dataverSubstring = chunk.substring(index);
                String dataFieldName = chunk.substring(index+2);
                chunk = chunk.replace(dataverSubstring, mEvent.getDataField(dataFieldName));
            }
            // Chunks are joined without the removed "]%" separators.
            finalMessage += chunk;
        }

        return finalMessage;
    }

    public Date getDisplayDate(){
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS");
        Date date = null;
        // The updated date takes priority over the created date. If the updated date is non-empty
        // but fails to parse, the created date is not tried.
        if(!mEvent.getUpdatedDate().equals("")){
            try {
                date = parser.parse(mEvent.getUpdatedDate());
            } catch (ParseException e) {
                e.getMessage();
            }
        }
        else if (!mEvent.getCreatedDate().equals("")){
            try {
                date = parser.parse(mEvent.getCreatedDate());
            } catch (ParseException e) {
                e.getMessage();
            }
        }
        // With no parsable date, the row shows the current time.
        if(date != null) {
            return date;
        }else{
            Calendar today = Calendar.getInstance();
            return today.getTime();
        }
    }

    public int getAccentColor(){

        // Read events always get the neutral color, whatever their type.
        if(mEvent.isRead()){
            return SHCApplication.getContext().getColor(R.color.NeutralLight);
        }

        // A menu item matched by name takes priority over the descriptor's own color.
        SHCMenuItem menuItem = getMenuItemById(getMenuItemId(mOrionEventTypeDescriptor.getMenuItemId()));
        if(menuItem != null){
            return SHCApplication.getContext().getColor(menuItem.getAccentColorResourceId());
        }else{
            if(!TextUtils.isEmpty(mOrionEventTypeDescriptor.getAccentColor())){
                // The descriptor stores the hex digits without "#", so it is prefixed before
                // parsing.
                String orionHexString = "#"+mOrionEventTypeDescriptor.getAccentColor();
                return Color.parseColor(orionHexString.toLowerCase());
            }else{
                // Black is used when there is neither a menu item nor a descriptor color.
                return SHCApplication.getContext().getColor(R.color.Black);
            }
        }
    }

    private SHCMenuInitializer.MenuItemID getMenuItemId(String menuItemName){

        SHCMenuInitializer.MenuItemID[] menuItemIds = SHCMenuInitializer.MenuItemID.values();

        for(SHCMenuInitializer.MenuItemID menuItemId : menuItemIds){
            // Returns the first constant, in declaration order, whose lowercased name contains the
            // lowercased descriptor name. An empty name matches the first constant, because every
            // string contains "".
            if(menuItemId.name().toLowerCase().contains(menuItemName.toLowerCase())){
                return menuItemId;
            }
        }
        return null;
    }

    public SHCMenuItem getMenuItemById(SHCMenuInitializer.MenuItemID menuItemId){
        if(menuItemId != null) {
            // The item is looked up in the Records section by the enum constant's ordinal, so this
            // depends on that ordinal matching the item's position in the section.
            SHCMenuItem menuItem = SHCPostLoginMenu.getInstance().getSection(SHCMenuInitializer.MenuSectionID.Records.ordinal())
                    .getItem(menuItemId.ordinal());
            return menuItem;
        }else{
            return null;
        }
    }

    public String getIconString(){
        SHCMenuItem menuItem = getMenuItemById(getMenuItemId(mOrionEventTypeDescriptor.getMenuItemId()));
        if(menuItem != null){
            return menuItem.getIcon();
        }else{
            // The value is trimmed before the length test, so surrounding spaces do not turn a
            // single character into a hex code.
            String orionHexString = mOrionEventTypeDescriptor.getIconChar().trim();

            // a multi-character icon value is a hex code point
            if(orionHexString.length() > 1){
                // Example: "e900" is read as the code point 0xE900, and Character.toChars turns it
                // into the one-character string for that code point.
                int unicodeValue = Integer.parseInt(orionHexString, 16);
                char[] convertedUnicode = Character.toChars(unicodeValue);
                return new String(convertedUnicode);
            }
            // The untrimmed descriptor value is returned for single-character icons.
            return mOrionEventTypeDescriptor.getIconChar();
        }
    }

    public SHCMenuItem getAssociatedMenuItem(){
        return getMenuItemById(getMenuItemId(mOrionEventTypeDescriptor.getMenuItemId()));
    }

    public boolean isRead(){ return mEvent.isRead(); }

    public boolean isViewed(){ return mEvent.isViewed(); }

    /**
     * These two methods only change the local event and make no API call.
     */
    public void markEventViewed(){
        mEvent.setViewed();
    }

    public void markEventInactive(){
        mEvent.setInactive();
    }

    public void markEventInactive(final AlertCenterDataManager.AlertCenterViewModelChangedListener listener, final int position){
        // On success the event is set inactive and removed from the shared data manager before the
        // listener is told. On a connection error, nothing local changes.
        OrionApi.markPipelineEventDeleted(String.valueOf(mEvent.getEventId()), SHCMiscUtilities.getCurrentUserRelationshipId(), new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if(result.getConnectionError() == null){
                    mEvent.setInactive();
                    AlertCenterDataManager.getInstance().removeModel(PipelineEventViewModel.this);
                    if(listener != null)
                        listener.onAlertCenterViewModelChanged();
                }
            }
        });
    }

    public void markRead(final AlertCenterDataManager.AlertCenterViewModelChangedListener listener){
        // The read flag is set locally only after the server call succeeds without a connection
        // error, then the optional listener is notified.
        OrionApi.markPipelineEventRead(String.valueOf(mEvent.getEventId()), SHCMiscUtilities.getCurrentUserRelationshipId(), new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if(result.getConnectionError() == null) {
                    mEvent.setRead();
                    if (listener != null)
                        listener.onAlertCenterViewModelChanged();
                }
            }
        });
    }

    public boolean showEventInContext(String context){

        // The event is shown only if the descriptor's context values include the given context
        if(Arrays.asList(mOrionEventTypeDescriptor.getContext()).contains(context)) {
            return true;
        }
        return false;
    }

    public void sendSplunkLogEvent(){
        HashMap<String, Object> orionLogEventProps = new HashMap<>();
        orionLogEventProps.put("action", "Open Notification");
        orionLogEventProps.put("logTimeStamp", Long.toString(Calendar.getInstance().getTimeInMillis()));
        // isSubject is true when a current user relationship id is set, that is, when the id is
        // non-empty.
        orionLogEventProps.put("isSubject", !SHCMiscUtilities.getCurrentUserRelationshipId().isEmpty());
        // A missing name or type is logged as "Unknown" so the property is always present.
        if(!TextUtils.isEmpty(mEvent.getEventName())){
            orionLogEventProps.put("eventName", mEvent.getEventName());
        }else{
            orionLogEventProps.put("eventName", "Unknown");
        }
        if(!TextUtils.isEmpty(mEvent.getEventType())){
            orionLogEventProps.put("eventType", mEvent.getEventType());
        }else{
            orionLogEventProps.put("eventType", "Unknown");
        }
        orionLogEventProps.put("eventId", mEvent.getEventId());
        orionLogEventProps.put("eventCount", mEvent.getCount());
        orionLogEventProps.put("auditSubType", "Notification Center");
        // Passing null means the caller does not get a completion callback.
        OrionApi.logEvent(OrionLogEventType.NOTIFICATION_CENTER, orionLogEventProps, null);
    }

    public OrionPipelineEvent getEvent(){
        return mEvent;
    }

    public boolean hasDescriptor(){
        return mOrionEventTypeDescriptor != null;
    }
}
