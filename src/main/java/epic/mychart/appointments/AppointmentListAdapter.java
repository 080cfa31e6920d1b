package epic.mychart.appointments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListItemAdapter;
import epic.mychart.customadapters.SectionsAdapter;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPUtil;

import java.util.List;
import java.util.TimeZone;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

/**
 * An Adapter for appointments lists.
 */
public class AppointmentListAdapter extends ListItemAdapter<Appointment> implements SectionsAdapter.ISingleSectionHeader
{
    private final AppointmentType type;
    private final boolean isFuture;

    /**
     * Only rows at positions below this count get the approaching-date color, and only in non-past
     * lists. The default of 0 highlights none; a value of 2 colors positions 0 and 1.
     */
    private int upcomingAppts = 0; //The appointments that are in the next numbers will show applicable colors for date.

    /**
     * Initializes the adapter with a List<Anything> of items and stores the resource id of the layout used to display the list items.
     * @param context The context that the list items are being instantiated in.
     * @param resource The resource id of the layout used to display the list items.
     * @param objectList The list of items that the adapter is managing.
     */
    public AppointmentListAdapter(Context context, int resource, List<Appointment> objectList, AppointmentType type)
    {
        this(context, resource, objectList, type, 0);
    }

    /**
    * Initializes the adapter with a List<Anything> of items and stores the resource id of the layout used to display the list items.
    * @param context The context that the list items are being instantiated in.
    * @param resource The resource id of the layout used to display the list items.
    * @param objectList The list of items that the adapter is managing.
    */
    public AppointmentListAdapter(Context context, int resource, List<Appointment> objectList, AppointmentType type, int upcomingAppointments)
    {
        super(context, resource, objectList);
        this.type = type;
        // IN_PROGRESS counts as future here, so in-progress lists also get video icons, expiry
        // icons, highlighting and the future empty text.
        isFuture = (type != AppointmentType.PAST);
        upcomingAppts = upcomingAppointments;
    }

    /**
     * Gets the view holder for this adapter.
     *
     * @param convertView The convert view (may or may not have a tag, depending on whether it's being newly inflated or recycled.)
     * @return The view holder (either new or recycled).
     */
    @Override
    protected Object getHolder(View convertView)
    {
        // A view that already carries a holder in its tag reuses it; a view with no tag gets a new
        // holder built from its children.
        AppointmentItemViewHolder holder = (AppointmentItemViewHolder)convertView.getTag();
        //If we haven't previously set up a holder view, set up a new one
		if (holder == null)
        {
            holder = new AppointmentItemViewHolder(convertView);
		}

        return holder;
    }

    /**
     * Sets up the appropriate views/contents/etc. within the view from the view holder.
     *
     * @param position The position of the item in the list.
     * @param item The item this view is representing.
     * @param holderArg The holder, casted to object.
     */
    @Override
    protected void setViewFromHolder(int position, Appointment item, Object holderArg, Context context)
    {
        // Starts false, so real appointments and LoadMore rows are never made clickable on this
        // path.
        boolean showArrow = false; //Set if the item should be clickable (only for some dummy appointment objects)

        AppointmentItemViewHolder holder = (AppointmentItemViewHolder)holderArg;

        if (item instanceof DummyAppointment)
        {
            // makeDummy hands the flag back unchanged for LoadMore, so that row stays unclickable.
            showArrow = makeDummy(item, holder, showArrow);
        }
        else
        {
            //Otherwise, show a regular appointment
            makeReal(context, position, item, holder);
        }

        //Make the item clickable or not based off the results above.
        holder.main.setClickable(showArrow);
    }

    /**
     * Sets up the view for displaying real appointments.
     * @param context The context.
     * @param position The position in the list.
     * @param item The item.
     * @param holder The view holder.
     */
    private void makeReal(Context context, int position, Appointment item, AppointmentItemViewHolder holder)
    {
        // Visibility is reset first because a recycled row may last have shown a dummy. Text must
        // be set before the icons, since the icon height is measured from the title's current
        // text.
        makeRealVisible(holder);
        handleDateColor(position, holder);
        handleText(item, holder);
        handleTitleIcons(context, item, holder);
    }

    /**
     * @param context The context.
     * @param item The item.
     * @param holder The view holder.
     */
    private void handleTitleIcons(Context context, Appointment item, AppointmentItemViewHolder holder)
    {
        //Clear any previous title icons
        holder.icons.removeAllViews();

        //First, calculate the height of the title view. Then set the icon height to the rounded title height
        //We have to call measure to get the actual size
        holder.title.measure(0, 0);
        // A spec of 0 is UNSPECIFIED with size 0, so this is the title's natural height for its
        // current text. Every title icon gets this height in pixels.
        int h = holder.title.getMeasuredHeight();

        //Now add the video visit icon on top if applicable
        if (isFuture && item.isTelemedicine())
        {
            if (item.isVideoVisitJoinable())
            {
                //If the video visit is joinable, use the streaming media icon
                addTitleIcon(context, holder.icons, R.drawable.video_visit_list, h, false, -1);
            }
            else
            {
                //It's not joinable, so use the "disabled" icon
                addTitleIcon(context, holder.icons, R.drawable.video_visit_list_disabled, h, false, -1);
            }
        }

        //Add hospital icon to past admissions
        if (!isFuture && item.getVisitCategory() == Appointment.VisitCategory.PastAdmission)
        {
            // The -1 color passed for other icons is never read, because colorId is used only when
            // isCustomColor is true.
            addTitleIcon(context, holder.icons, R.drawable.ic_hosp, h, true, R.color.shcRed);
        }

        if (isFuture && item.getShowExpiredOfferMessage())
        {
            //Add expire icon for future appointments with expired scheduling offers
            ViewGroup.LayoutParams layoutParams = holder.read.getLayoutParams();
            // Layout params are in pixels, not dp. The existing params object is changed in place.
            layoutParams.width = 40;
            layoutParams.height = 40;
            holder.read.setBackgroundResource(R.drawable.icn_expire_upcoming);
            // The other branch uses INVISIBLE rather than GONE, so the read slot keeps its space
            // in every row.
            holder.read.setVisibility(View.VISIBLE);
        }
        else
        {
            //Hide the read view.
            holder.read.setVisibility(View.INVISIBLE);
        }
       
        // Added last and for any list type, so the barcode icon always sits after the video or
        // hospital icon.
        if (item.isECheckedInWithBarcode())
        {
            addTitleIcon(context, holder.icons, R.drawable.wp_icon_1dbarcode, h, false, -1);
        }
    }

    /**
     * Adds an icon to the title icon layout.
     * @param context The context.
     * @param parent The parent layout holding all the title icons so far.
     * @param iconSrc The icon resource ID to use (chosen based on circumstances before calling this function).
     * @param h The height for the icon.
     * @param isCustomColor True if this icon is a custom color. False otherwise.
     * @param colorId The color if the icon needs to be colored.
     */
    private void addTitleIcon(Context context, LinearLayout parent, int iconSrc, int h, boolean isCustomColor, int colorId)
    {
        ImageView icon = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h);
        lp.weight = 0; //Tells it to only be the minimum size needed, which is the desired height
        // Adding 0.5 before the cast rounds to the nearest pixel; for example, 7.6 becomes 8 and
        // 7.4 becomes 7.
        int padding = (int)(context.getResources().getDimension(R.dimen.wp_general_celliconpadding) + 0.5);

        icon.setLayoutParams(lp);

        if (!isCustomColor)
        {
            icon.setImageResource(iconSrc);
        }
        else
        {
            // Only the tinted path needs a Drawable object; colorId must name a color resource.
            Drawable drawable = context.getDrawable(iconSrc);
            SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), colorId), drawable);
            icon.setImageDrawable(drawable);
        }

        icon.setPadding(padding, padding, padding, padding);
        parent.addView(icon);
    }

    /**
     * Handles the text for the appointment list item (described below).
     * @param item The item.
     * @param holder The view holder.
     */
    private void handleText(Appointment item, AppointmentItemViewHolder holder)
    {
        // Telemedicine times use the device zone, and all others use the appointment's zone. The
        // same zone formats the discharge date below.
        TimeZone tz;
        //Setup the time zone variable to either be the device or the hospital's
        if (item.isTelemedicine())
        {
            tz = TimeZone.getDefault(); //Use the local timezone for telemedicine appointments
        }
        else
        {
            tz = item.getTimeZone(); //Use the server-provided timezone for non-telemedicine appointments
        }

        //Draw the title
        holder.title.setText(item.getVisitTypeName());

        //The format for the appointment cells is as follows:
        /**Appointment Type
                   Provider OR Department
                   Date (in the off-color formatting)
        *
        * If there's a department, and we display the department, use it. Else, use provider. Else, use department. Else, nothing.
         */
        String subtitle = item.getProvider().getName();

        // Fallback order is provider name, then primary department name; an empty string counts
        // the same as null.
        if (TextUtils.isEmpty(subtitle))
        {
            subtitle = item.getPrimaryDepartment().getName();
        }

        //For past admissions, the subtitle should either be the discharge date or the department. Use department as the
        //default.
        if (item.getVisitCategory() == Appointment.VisitCategory.PastAdmission)
        {
            //If the admission has a discharged date, show it.
            if (item.getDischargeDate() != null)
            {
                subtitle = "Discharged on " + WPDate.DateToString(context, item.getDischargeDate(), WPDate.DateFormatType.RELATIVE, tz);
            }
            //Else, show the department
            else
            {
                if (!TextUtils.isEmpty(item.getProvider().getDepartment().getName()))
                {
                    subtitle = item.getProvider().getDepartment().getName();
                }
                else
                {
                    subtitle = item.getPrimaryDepartment().getName();
                }
            }
        }

        //For past ED visits, the subtitle should display department
        if (item.getVisitCategory() == Appointment.VisitCategory.PastED)
        {
            // Past ED rows prefer the provider's department and fall back to the primary
            // department only when it is non-null.
            subtitle = item.getProvider().getDepartment().getName();

            if (TextUtils.isEmpty(subtitle) && item.getPrimaryDepartment() != null)
            {
                subtitle = item.getPrimaryDepartment().getName();
            }
        }

        holder.subtitle.setText(subtitle);
        holder.date.setText(WPDate.DateToString(context, item.getDate(), WPDate.DateFormatType.RELATIVE, tz));
    }

    /**
     * Handles the date color for appointments.
     *
     * @param position The position.
     */
    private void handleDateColor(int position, AppointmentItemViewHolder holder)
    {
        //Handle the hightlighted color for date if it's within our approaching range.
        if (isFuture && (position < upcomingAppts))
        {
            // Position is the row's index in this adapter, so the count of highlighted rows is by
            // position, not by date.
            holder.date.setTextColor(holder.main.getResources().getColor(R.color.Appointments_ApproachingDate));
        }
        else
        {
            holder.date.setTextColor(holder.main.getResources().getColor(R.color.CellDate));
        }
    }

    /**
     * Makes the real appointment views visible and the dummy views invisible in the list item.
     *
     */
    private void makeRealVisible(AppointmentItemViewHolder holder)
    {
        holder.title.setVisibility(View.VISIBLE);
        holder.subtitle.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so in-progress rows collapse the date line.
        holder.date.setVisibility((type != AppointmentType.IN_PROGRESS ? View.VISIBLE : View.GONE)); //Do not show date for in-progress

        // Every view the dummy path can show is reset here, because rows are recycled between
        // dummy and real items.
        holder.dummyText.setVisibility(View.GONE);
        holder.dummySpinner.setVisibility(View.GONE);
        holder.icons.setVisibility(View.VISIBLE);
        holder.scheduleButton.setVisibility(View.GONE);
    }

    /**
     * Sets up the view for showing dummy views.
     *
     * @param item The item.
     * @param holder The view holder.
     * @param showArrow Whether or not the item is clickable.
     * @return True if the item should be clickable. False otherwise.
     */
    private boolean makeDummy(Appointment item, AppointmentItemViewHolder holder, boolean showArrow)
    {
        // This also hides the real views and clears the icons. The schedule button is shown only
        // by the NewAppointment branch.
        makeDummyVisible(holder);

        DummyAppointment appt = (DummyAppointment)item;

        //Handle the load more dummy cell
        if (appt.getType() == DummyAppointment.DummyType.LoadMore)
        {
            handleLoadMoreCell(holder);
        }
        else if (appt.getType() == DummyAppointment.DummyType.Empty)
        {
            showArrow = handleEmptyCell(holder);
        }
        else if (appt.getType() == DummyAppointment.DummyType.Loading)
        {
            showArrow = handleLoadingCell(holder);
        }
        else if (appt.getType() == DummyAppointment.DummyType.NewAppointment)
        {
            handleNewAppointmentCell(holder);
            // NewAppointment rows are always clickable, as are Loading and Empty rows.
            showArrow = true;
        }

        return showArrow;
    }

    /**
     * Handles the loading view.
     */
    private boolean handleLoadingCell(AppointmentItemViewHolder holder)
    {
        holder.dummyText.setText(R.string.loadingdialog_general);
        holder.dummySpinner.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Handles the dummy empty view.
     */
    private boolean handleEmptyCell(AppointmentItemViewHolder holder)
    {
        if (isFuture)
        {
            holder.dummyText.setText(R.string.appointments_emptyfuture);
        }
        else
        {
            holder.dummyText.setText(R.string.appointments_emptypast);
        }

        holder.dummySpinner.setVisibility(View.GONE);
        return true;
    }

    /**
     * Handles the view for the Load More dummy.
     */
    private void handleLoadMoreCell(AppointmentItemViewHolder holder)
    {
        //If it's a load more object, draw a load more view
        holder.dummyText.setText(R.string.appointments_loadmore);
        holder.dummySpinner.setVisibility(View.GONE);
    }


    /**
     * Handles the view for the New Appointment dummy.
     */
    private void handleNewAppointmentCell(AppointmentItemViewHolder holder)
    {
        holder.dummySpinner.setVisibility(View.GONE);
        holder.scheduleButton.setVisibility(View.VISIBLE);

        //Color the schedule button rectangle
        int color = WPUI.getUserColor(context, WPUtil.getWPRid(), WPUI.UserColorEnum.NORMAL);
        // MULTIPLY scales the background's colors by the user color, tinting it.
        PorterDuffColorFilter cf = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        Drawable background = holder.scheduleButton.getBackground();
        // Mutating first keeps the filter off other views that share the same drawable state.
        background.mutate();
        background.setColorFilter(cf);
    }

    /**
     * Makes the dummy views visible and the real views invisible in the list item.
     */
    private void makeDummyVisible(AppointmentItemViewHolder holder)
    {
        //Hide the real appointment views
        holder.title.setVisibility(View.INVISIBLE);
        holder.subtitle.setVisibility(View.INVISIBLE);
        holder.date.setVisibility(View.INVISIBLE);

        //Set the dummy text visible
        holder.dummyText.setVisibility(View.VISIBLE);

        //Clear the icons and make them invisible
        holder.icons.removeAllViews();
        // INVISIBLE keeps the icon area's space, so dummy text lays out the same as a real row.
        holder.icons.setVisibility(View.INVISIBLE);
    }

    @Override
    public SectionsAdapter.ItemViewHolder getViewHolder(View rowView) {
        // Entry point for the SectionsAdapter path. There, rows are bound through
        // AppointmentItemViewHolder.onBindData, not setViewFromHolder.
        return new AppointmentItemViewHolder(rowView);
    }

    @Override
    public long getItemId(int position) {
        // Should be unique - 1 user will not have 2 dummy appointments of the same type nor 2 appointment CSNs that are the same.
        int id;
        // Ids rely on a user having at most one dummy of each type and unique CSNs within a list.
        Appointment item = items.get(position);
        if (item instanceof DummyAppointment) {
            // Enum hashCode is identity based, so dummy ids hold only within one running process.
            id = ((DummyAppointment)item).getType().hashCode();
        } else {
            String appointmentType = String.valueOf(type.ordinal());
            // The list type is part of the key, so the same CSN gets a different id in past,
            // future and in-progress lists. For example, CSN "123" in a FUTURE list hashes
            // "123_1". The int is widened to long.
            id = (item.getCSN() + "_" + appointmentType).hashCode();
        }
        return id;
    }

    public int getUpcomingAppts()
    {
        return upcomingAppts;
    }

    public void setUpcomingAppts(int upcomingAppts)
    {
        // This does not redraw anything; the new count applies the next time rows are bound.
        this.upcomingAppts = upcomingAppts;
    }

    // ViewHolder.
    private class AppointmentItemViewHolder extends SectionsAdapter.ItemViewHolder {

        private View dividerView;
        public TextView title;
        public TextView subtitle;
        public TextView date;

        public TextView dummyText;
        public View dummySpinner;
        public View main;
        public LinearLayout icons;
        public Button scheduleButton;
        public ImageView read;

        public AppointmentItemViewHolder(View convertView) {
            super(convertView);

            dividerView = convertView.findViewById(R.id.divider);
            title = (TextView)convertView.findViewById(R.id.ListItem_Title);
            subtitle = (TextView)convertView.findViewById(R.id.ListItem_SubTitle);
            date = (TextView)convertView.findViewById(R.id.ListItem_Date);
            dummyText = (TextView)convertView.findViewById(R.id.ApptListItem_DummyText);
            dummySpinner = convertView.findViewById(R.id.ApptListItem_DummySpinner);
            main = convertView;
            icons = (LinearLayout)convertView.findViewById(R.id.ListItem_TitleIcons);
            scheduleButton = (Button)convertView.findViewById(R.id.ListItem_ScheduleButton);
            read = (ImageView)convertView.findViewById(R.id.ListItem_Read);
        }

        @Override
        public void onBindData(Object data, int position) {
            // Dummies are tested first because a DummyAppointment is also accepted as an
            // Appointment. Data of any other type binds nothing.
            if (data instanceof DummyAppointment) {
                makeDummy((Appointment)data);
            }
            else if (data instanceof Appointment) {
                makeReal(position, (Appointment)data);
            }
        }

        private void makeDummy(Appointment item) {
            makeDummyVisible();

            DummyAppointment dummy = (DummyAppointment)item;
            // This path sets no clickability; only the adapter's setViewFromHolder does.
            if (dummy.getType() == DummyAppointment.DummyType.LoadMore) {
                handleLoadMoreCell();
            }
            else if (dummy.getType() == DummyAppointment.DummyType.Empty) {
                handleEmptyCell();
            }
            else if (dummy.getType() == DummyAppointment.DummyType.Loading) {
                handleLoadingCell();
            }
            else if (dummy.getType() == DummyAppointment.DummyType.NewAppointment) {
                handleNewAppointmentCell();
            }
        }

        private void makeDummyVisible() {
            //Hide the real appointment views
            title.setVisibility(View.INVISIBLE);
            subtitle.setVisibility(View.INVISIBLE);
            date.setVisibility(View.INVISIBLE);

            //Set the dummy text visible
            dummyText.setVisibility(View.VISIBLE);

            //Clear the icons and make them and the divider invisible
            icons.removeAllViews();
            icons.setVisibility(View.INVISIBLE);
            // The divider is hidden for dummy rows and restored in makeRealVisible.
            dividerView.setVisibility(View.INVISIBLE);
        }

        private void handleLoadMoreCell() {
            //If it's a load more object, draw a load more view
            dummyText.setText(R.string.appointments_loadmore);
            dummySpinner.setVisibility(View.GONE);
        }

        private void handleEmptyCell()
        {
            if (isFuture)
            {
                dummyText.setText(R.string.appointments_emptyfuture);
            }
            else
            {
                dummyText.setText(R.string.appointments_emptypast);
            }

            dummySpinner.setVisibility(View.GONE);
        }
        private void handleLoadingCell() {
            dummyText.setText(R.string.loadingdialog_general);
            dummySpinner.setVisibility(View.VISIBLE);
        }

        private void handleNewAppointmentCell() {
            dummySpinner.setVisibility(View.GONE);
            scheduleButton.setVisibility(View.VISIBLE);

            //Color the schedule button rectangle
            int color = WPUI.getUserColor(itemView.getContext(), WPUtil.getWPRid(), WPUI.UserColorEnum.NORMAL);
            PorterDuffColorFilter cf = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            Drawable background = scheduleButton.getBackground();
            background.mutate();
            background.setColorFilter(cf);
        }

        private void makeReal(int position, Appointment item) {
            // The same order rule applies as in the adapter: text before icons, since icon height
            // comes from the measured title.
            makeRealVisible();
            handleDateColor(position);
            handleText(item);
            handleTitleIcons(item);
        }

        private void makeRealVisible() {
            dividerView.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            subtitle.setVisibility(View.VISIBLE);
            date.setVisibility((type != AppointmentType.IN_PROGRESS ? View.VISIBLE : View.GONE)); //Do not show date for in-progress

            dummyText.setVisibility(View.GONE);
            dummySpinner.setVisibility(View.GONE);
            icons.setVisibility(View.VISIBLE);
            scheduleButton.setVisibility(View.GONE);
        }

        private void handleDateColor(int position) {
            //Handle the hightlighted color for date if it's within our approaching range.
            if (isFuture && (position < upcomingAppts))
            {
                date.setTextColor(main.getResources().getColor(R.color.Appointments_ApproachingDate));
            }
            else
            {
                date.setTextColor(main.getResources().getColor(R.color.CellDate));
            }
        }

        private void handleText(Appointment item) {
            TimeZone tz;
            //Setup the time zone variable to either be the device or the hospital's
            if (item.isTelemedicine())
            {
                tz = TimeZone.getDefault(); //Use the local timezone for telemedicine appointments
            }
            else
            {
                tz = item.getTimeZone(); //Use the server-provided timezone for non-telemedicine appointments
            }

            //Draw the title
            title.setText(item.getVisitTypeName());

            // Both typefaces are looked up on every bind, using the application context.
            Typeface tfSemiBold = SHCCustomFont.fromString("sanspro_semibold", SHCApplication.getContext());
            Typeface tfRegular = SHCCustomFont.fromString("sanspro_regular", SHCApplication.getContext());
            //The format for the appointment cells is as follows:
            /**Appointment Type
             *          Provider OR Department
             *          Date (in the off-color formatting)
             *
             * If there's a department, and we display the department, use it. Else, use provider. Else, use department. Else, nothing.
             */
            String subtitleText = item.getProvider().getName();

            if (TextUtils.isEmpty(subtitleText)) {
                subtitleText = item.getPrimaryDepartment().getName();
            }

            //For past admissions, the subtitle should either be the discharge date or the department. Use department as the
            //default.
            if (item.getVisitCategory() == Appointment.VisitCategory.PastAdmission) {
                //If the admission has a discharged date, show it.
                if (item.getDischargeDate() != null) {
                    subtitleText = "Discharged on " + WPDate.DateToString(itemView.getContext(), item.getDischargeDate(), WPDate.DateFormatType.RELATIVE, tz);
                }
                //Else, show the department
                else {
                    if (!TextUtils.isEmpty(item.getProvider().getDepartment().getName())) {
                        subtitleText = item.getProvider().getDepartment().getName();
                    }
                    else {
                        subtitleText = item.getPrimaryDepartment().getName();
                    }
                }
            } else if (item.getVisitCategory() == Appointment.VisitCategory.PastED) {
                subtitleText = item.getProvider().getDepartment().getName();

                if (TextUtils.isEmpty(subtitleText) && item.getPrimaryDepartment() != null) {
                    subtitleText = item.getPrimaryDepartment().getName();
                }
            }

            subtitle.setText(subtitleText);
            date.setText(WPDate.DateToString(itemView.getContext(), item.getDate(), WPDate.DateFormatType.RELATIVE, tz));

            if (type == AppointmentType.PAST) {
                // Past rows use the regular weight only once viewed with no unviewed AVS notes.
                // Otherwise all three lines are semibold.
                if (item.isPastAppointmentViewed() && !item.isAvsHasUnviewedNotes()) {
                    title.setTypeface(tfRegular);
                    subtitle.setTypeface(tfRegular);
                    date.setTypeface(tfRegular);
                }
                else {
                    title.setTypeface(tfSemiBold);
                    subtitle.setTypeface(tfSemiBold);
                    date.setTypeface(tfSemiBold);
                }
            }
            else {
                // type is fixed per adapter, so rows in non-past lists never switch to the regular
                // weight.
                title.setTypeface(tfSemiBold);
            }
        }

        private void handleTitleIcons(Appointment item) {
            //Clear any previous title icons
            icons.removeAllViews();

            //First, calculate the height of the title view. Then set the icon height to the rounded title height
            //We have to call measure to get the actual size
            title.measure(0, 0);
            int h = title.getMeasuredHeight();

            //Now add the video visit icon on top if applicable
            if (isFuture && item.isTelemedicine())
            {
                if (item.isVideoVisitJoinable())
                {
                    //If the video visit is joinable, use the streaming media icon
                    addTitleIcon(itemView.getContext(), icons, R.drawable.video_visit_list, h, false, -1);
                }
                else
                {
                    //It's not joinable, so use the "disabled" icon
                    addTitleIcon(itemView.getContext(), icons, R.drawable.video_visit_list_disabled, h, false, -1);
                }
            }

            //Add hospital icon to past admissions
            if (!isFuture && item.getVisitCategory() == Appointment.VisitCategory.PastAdmission)
            {
                addTitleIcon(itemView.getContext(), icons, R.drawable.ic_hosp, h, true, R.color.shcRed);
            }

            if (isFuture && item.getShowExpiredOfferMessage())
            {
                //Add expire icon for future appointments with expired scheduling offers
                ViewGroup.LayoutParams layoutParams = read.getLayoutParams();
                layoutParams.width = 40;
                layoutParams.height = 40;
                read.setBackgroundResource(R.drawable.icn_expire_upcoming);
                read.setVisibility(View.VISIBLE);
            }
            else
            {
                //Hide the read view.
                read.setVisibility(View.INVISIBLE);
            }

            // For past lists the read view becomes the unviewed indicator and overrides the hide
            // above. The expiry branch never runs here because isFuture is false.
            if (type == AppointmentType.PAST)
            {
                //Show the unviewed indicator
                if (item.isPastAppointmentViewed() && !item.isAvsHasUnviewedNotes())
                {
                    read.setVisibility(View.INVISIBLE);
                }
                else
                {
                    read.setVisibility(View.VISIBLE);
                }
            }


            if (item.isECheckedInWithBarcode())
            {
                addTitleIcon(itemView.getContext(), icons, R.drawable.wp_icon_1dbarcode, h, false, -1);
            }
        }

        private void addTitleIcon(Context context, LinearLayout parent, int iconSrc, int h, boolean isCustomColor, int colorId)
        {
            ImageView icon = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h);
            lp.weight = 0; //Tells it to only be the minimum size needed, which is the desired height
            int padding = (int)(context.getResources().getDimension(R.dimen.wp_general_celliconpadding) + 0.5);

            icon.setLayoutParams(lp);

            if (!isCustomColor)
            {
                icon.setImageResource(iconSrc);
            }
            else
            {
                // AppCompatResources can also load vector drawables on older API levels.
                Drawable drawable = AppCompatResources.getDrawable(context, iconSrc);
                SHCMiscUtilities.colorifyImage(ContextCompat.getColor(itemView.getContext(), colorId), drawable);
                icon.setImageDrawable(drawable);
            }

            icon.setPadding(padding, padding, padding, padding);
            parent.addView(icon);
        }
    }

    /**
     * Used to differentiate between past and future appointments.
     * Some of the list cells and colors depend on if an appointment is past or future.
     */
    public enum AppointmentType
    {
        /**
         * Used for past appointments.
         */
        PAST,

        /**
         * Used for future appointments.
         */
        FUTURE,

        /**
         * Used for in progress appointments.
         */
        IN_PROGRESS
    }
}
