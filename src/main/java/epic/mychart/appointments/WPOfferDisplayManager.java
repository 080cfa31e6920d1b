/*
 * Builds and wires the views for wait-list appointment offers and sends the user's responses to
 * the server. handleStatus is the entry point from the offers adapter: it picks status text from
 * the offer's status. For an active offer it also fills the holder's content area with one
 * appointment cell, or two when the parent entry has a linked appointment, and routes the accept
 * and decline buttons to the caller's listener. The confirmation dialogs' primary buttons call
 * postRespondToOffer, which serializes an XML body and posts it asynchronously. postOffersViewed
 * sends a separate request that shows no dialog and ignores its result, marking offers as viewed.
 */
package epic.mychart.appointments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.sharedmodel.WPProvider;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPXMLSerializer;

import java.util.ArrayList;
import java.util.Date;

import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.messagedialog.SHDialogTopic;

/**
 * Manages the set up of Offer views
 */
public class WPOfferDisplayManager
{

	/**
	 * Extends a layout to show a new currentOffer in with a heading and a body
	 * @param context
	 * @param inflater
	 * @param vgContainer
	 * @param myOffer
	 * @param isOffer
	 * @param isLinked
	 * @return
	 */
	private static View makeAutoWaitListApptView(Context context, LayoutInflater inflater, LinearLayout vgContainer, AutoWaitListAppointment myOffer, boolean isOffer, boolean isLinked)
	{
		String sHeaderText;
		// Inflating with attachToRoot false gives the cell layout params from the container
		// without adding it; the addView at the end attaches it only after text and backgrounds
		// are set.
		View vgApptCell = inflater.inflate(R.layout.wp_offercell_info, vgContainer, false);
		
		View vgAppointmentView = vgApptCell.findViewById(R.id.wp_offercell_info_content);
		
		// Header choice: an unlinked offer always gets the new-offer header, and isOffer only
		// matters when isLinked is true, picking the offer header (true) or the keep header
		// (false), each with matching header and content backgrounds. For example,
		// showActiveOfferInfo with a linked appointment calls this with (true, true) and then
		// (false, true), giving an offer cell followed by a keep cell.
		TextView txtHeader = (TextView)vgApptCell.findViewById(R.id.wp_offercell_info_header);

		// Set up details
		fillInApptInfo(context,
				myOffer,
				(TextView)vgApptCell.findViewById(R.id.wp_offercell_info_visittype),
				(TextView)vgApptCell.findViewById(R.id.wp_offercell_info_date),
				(TextView)vgApptCell.findViewById(R.id.wp_offercell_info_department));

		// Set up header
		if (!isLinked)
		{
			sHeaderText = context.getString(R.string.wp_offercell_info_header_new_offer);
			txtHeader.setBackgroundResource(R.drawable.wp_offercell_info_header_offer_background);
			vgAppointmentView.setBackgroundResource(R.drawable.wp_offercell_info_content_offer_background);
		}
		else if (isOffer)
		{
			sHeaderText = context.getString(R.string.wp_offercell_info_header_offer);
			txtHeader.setBackgroundResource(R.drawable.wp_offercell_info_header_offer_background);
			vgAppointmentView.setBackgroundResource(R.drawable.wp_offercell_info_content_offer_background);
		}
		else
		{
			sHeaderText = context.getString(R.string.wp_offercell_info_header_keep);
			txtHeader.setBackgroundResource(R.drawable.wp_offercell_info_header_keep_background);
			vgAppointmentView.setBackgroundResource(R.drawable.wp_offercell_info_content_keep_background);
		}

		txtHeader.setText(sHeaderText);

		// Appends to the end of the container, so the order of calls sets the order of the cells.
		vgContainer.addView(vgApptCell);
		
		// Returned so the caller can adjust the cell's layout weight.
		return vgApptCell;
	}

	
	/**
	 * Sets up the information for a currentOffer
	 * @param context
	 * @param appt
	 * @param txtVisitType
	 * @param txtDate
	 * @param txtDepartment
	 */
	private static void fillInApptInfo(Context context, AutoWaitListAppointment appt, TextView txtVisitType, TextView txtDate, TextView txtDepartment)
	{
		
		String sDateString;
		String sVisitTypeName;
		String sDepartment;
		String sProvider;
		Date dtStart;
		// The provider and its department are read without null checks, so the appointment must
		// carry a provider that has a department.
		WPProvider provider = appt.getProvider();
		
		sProvider = provider.getName();
		sDepartment = provider.getDepartment().getName();
		sVisitTypeName = appt.getVisitTypeName();
		dtStart = appt.getDateTime();
		
		// Visit type and provider are joined with a fixed English word, producing "<visit type>
		// with <provider>".
		txtVisitType.setText(sVisitTypeName + " with " + sProvider);
		txtDepartment.setText(sDepartment);
		// Both the day part and the time part use the appointment's own time zone and are joined
		// as "<day> at <time>".
		sDateString = WPDate.DateToString(context, dtStart, WPDate.DateFormatType.DAY_WITH_RELATIVE_DATE, appt.getTimeZone());
		sDateString += " at " + WPDate.DateToString(context, dtStart, WPDate.DateFormatType.TIME, appt.getTimeZone());
		txtDate.setText(sDateString);
		
	}

	
	/**
	 * Sets up the status text for different offer statuses, i.e. if a currentOffer can be accepted/declined, shows "you've accepted this appointment on <day> at <time>"
	 * @param context
	 * @param holder
	 * @param myOffer
	 * @param pos
	 * @param clickListener
	 */
	public static void handleStatus(Context context, OffersAdapter.OffersViewHolder holder, Offer myOffer, int pos, EntryClickListener clickListener)
	{
		String respondingUserName = null;
		AutoWaitListAppointment newAppointment;
		String sDateString;
		String sTimeString;
		// Visibilities are set unconditionally, so the result doesn't depend on what the holder
		// showed before; the status branch then decides whether the content area stays visible.
		holder.vgInfo.setVisibility(View.VISIBLE);
		holder.pending.setVisibility(View.GONE);
	
		// A missing responding user or a blank name selects the "_nouser" string variants below.
		RespondingMyChartUser respondingUser = myOffer.getRespondingUser();
		if (respondingUser != null)
			respondingUserName = respondingUser.getName();
		
		// Active offers get the expiration text and the interactive content; every other handled
		// status shows only a status line and hides the content area, and Expired, Deleted and
		// Unavailable share one message.
		switch (myOffer.getStatus())
		{
			case Active:
				showActiveOfferInfo(context, holder, myOffer, pos, getExpirationTimeChars(context, holder.txtStatus, myOffer), clickListener);
				break;
			case Accepted:
				// The accepted message shows the parent entry's current appointment, not the
				// offered one, with a relative date and a time in that appointment's time zone.
				newAppointment = myOffer.getParent().getCurrentAppointment();
				
				sDateString = WPDate.DateToString(context, newAppointment.getDateTime(), WPDate.DateFormatType.RELATIVE, newAppointment.getTimeZone());
				sTimeString = WPDate.DateToString(context, newAppointment.getDateTime(), WPDate.DateFormatType.TIME, newAppointment.getTimeZone());
				
				if (!WPString.isNullOrWhiteSpace(respondingUserName))
				{
					holder.txtStatus.setText(context.getString(R.string.wp_offercell_status_accepted, respondingUserName, sDateString, sTimeString));
				}
				else
				{
					holder.txtStatus.setText(context.getString(R.string.wp_offercell_status_accepted_nouser, sDateString, sTimeString));
				}
				holder.llContent.setVisibility(View.GONE);
				break;
			case Declined:
				if (!WPString.isNullOrWhiteSpace(respondingUserName))
				{
					holder.txtStatus.setText(context.getString(R.string.wp_offercell_status_declined, respondingUserName));
				}
				else
				{
					holder.txtStatus.setText(context.getString(R.string.wp_offercell_status_declined_nouser));
				}
				holder.llContent.setVisibility(View.GONE);
				break;
			case Expired:
			case Deleted:
			case Unavailable:
				holder.txtStatus.setText(context.getString(R.string.wp_offercell_status_unavailable));
		    	holder.llContent.setVisibility(View.GONE);
				break;
				
		}
	}

	
	/**
	 * Sets up UI for an active currentOffer. Shows a 'create appointment' button, and if the patient has a linked appointment it asks which to keep
	 * @param context
	 * @param holder
	 * @param myOffer
	 * @param pos
	 * @param sMessage
	 * @param listener
	 */
	private static void showActiveOfferInfo(Context context, OffersAdapter.OffersViewHolder holder, final Offer myOffer, final int pos, CharSequence sMessage, final EntryClickListener listener)
	{
		
		// Made visible here because the non-active statuses in handleStatus hide it.
		holder.llContent.setVisibility(View.VISIBLE);
		LayoutInflater infInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A linked appointment on the parent entry switches to a two-cell layout (offer plus keep)
		// and to the "earlier appointment" heading.
		final boolean hasLinked = myOffer.getParent().getLinkedAppointment() != null;
		
		if (hasLinked)
		{
			// sMessage is the expiration text from getExpirationTimeChars, placed on a second line
			// under the heading.
			holder.txtStatus.setText("Earlier Appointment Available\n" + sMessage);
		} 
		else
		{
			holder.txtStatus.setText("New Appointment Available\n" + sMessage);
		} 
		
		View vgOfferAppt = makeAutoWaitListApptView(context, infInflater, holder.llContent, myOffer.getOfferedAppointment(), true, hasLinked);
		
		// The buttons come from the holder's offer view, not from the freshly inflated cell.
		TextView txtYesButton = (TextView)holder.offerView.findViewById(R.id.wp_offercell_info_accept);
		TextView txtNoButton = (TextView)holder.offerView.findViewById(R.id.wp_offercell_info_decline);
		
		txtYesButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// Taps are dropped when there is no listener or while the offer reports a pending
				// request; pos and the offer are passed back so the listener knows which row was
				// tapped.
				if (listener != null && !myOffer.isRequestPending())
				{
					listener.interestedInOfferClicked(pos, myOffer);
				}

			}
		});
		txtNoButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				if (listener != null && !myOffer.isRequestPending())
				{
					listener.declineOfferClicked(pos, myOffer);
				}

			}
		});
		
		// With a linked appointment the keep cell is appended after the offer cell; otherwise the
		// single offer cell is given a weight of 2.0.
		if (hasLinked)
		{
			makeAutoWaitListApptView(context, infInflater, holder.llContent, myOffer.getParent().getLinkedAppointment(), false, true);
		}
		else
		{
			WPUI.setWeight(vgOfferAppt, 2.0F);
		}
		
	}

	
	/**
	 * Formats the expiration time of a currentOffer
	 * @param context
	 * @param txtStatus
	 * @param myOffer
	 * @return
	 */
	private static CharSequence getExpirationTimeChars(Context context, TextView txtStatus, Offer myOffer)
	{
		// A missing expiration instant falls back to the current time, which isToday then matches,
		// so the text reads as the today variant at the current time.
		Date dtEnd = myOffer.getExpirationInstantUTC();
		if (dtEnd == null)
		{
			dtEnd = new Date();
		}

		return formatActiveStatusText(context, dtEnd);
	}

	
	/**
	 * Shared code for formatting expiration times
	 * @param context
	 * @param dt
	 * @return
	 */
	private static CharSequence formatActiveStatusText(Context context, Date dt)
	{
		
		// The time text is computed once and used by all three branches.
		String sTime = WPDate.DateToString(context, dt, WPDate.DateFormatType.TIME);
		String sDate;
		// Zero marks "neither today nor tomorrow"; Android resource IDs are never zero, so it
		// can't clash with a real string.
		int nResource = 0;
		if (WPDate.isToday(dt))
		{
			nResource = R.string.wp_offercell_status_active_today;
		}
		else if (WPDate.isTomorrow(dt))
		{
			nResource = R.string.wp_offercell_status_active_tomorrow;
		}
		
		if  (nResource != 0)
		{
			// The today and tomorrow strings take only the time; for example, a dt of tomorrow
			// morning fills the tomorrow string with just that morning's time text.
			return WPUI.formatStrings(context, new String[]
	        		{sTime}, nResource, null);
		}

		// Any other date, whether past or further ahead, uses the general string with both the
		// day-and-date text and the time.
		sDate = WPDate.DateToString(context, dt, WPDate.DateFormatType.DAY_WITH_DATE);
		return WPUI.formatStrings(context, new String[]
        		{sDate, sTime}, R.string.wp_offercell_status_active, null);
		
	}

	
	/**
	 * Sends a request to the server to accept or decline a currentOffer
	 * @param myOffer
	 * @param isAccepted
	 * @param callback
	 */
	public static void postRespondToOffer(Offer myOffer, boolean isAccepted, WPAsyncListener<String> callback)
	{
		// The caller's callback is handed to the task, and setShowDialog(true) asks the task to
		// show its dialog while the request runs.
		WPAsyncTask<String> task = new WPAsyncTask<String>(callback);
	
		task.setShowDialog(true);
		task.setNamespace(WPAsyncTask.Namespace.MyChart_2014_Service);
		
		// Serialization failure yields an empty string, in which case nothing is posted.
		String postData = respondToOfferXML(isAccepted, myOffer);
		if (!WPString.isNullOrEmpty(postData))
		{
			task.post("Visits/RespondToOffer", postData, true);
		}			
	}

	
	/**
	 * Serializes the request body for Visits/RespondToOffer to XML
	 * @param isAccepted
	 * @param myOffer
	 * @return
	 */
	public static String respondToOfferXML(boolean isAccepted, Offer myOffer)
	{
		// Produces RespondToOfferRequest with IsAccept as "true" or "false", the offer key (ID
		// plus the parent CSN) under Offer, and the same key repeated under ViewedOffers/OfferKey,
		// the shape offerViewedXML uses for its keys.
		WPXMLSerializer serializer;
		try
		{
			serializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2014_Service);
			serializer.startDocument();
	
			serializer.startTag("RespondToOfferRequest");
	
			serializer.writeTag("IsAccept", Boolean.toString(isAccepted));
			serializer.startTag("Offer");
				serializer.writeTag("ID", myOffer.getId());
				// The offer's parent must be set, as WaitListEntry.parse does; otherwise this
				// throws, and the catch returns an empty string.
				serializer.writeTag("WaitListCSN", myOffer.getParent().getCSN());
			serializer.endTag("Offer");
	
			serializer.startTag("ViewedOffers");
			serializer.startTag("OfferKey");
				serializer.writeTag("ID", myOffer.getId());
				serializer.writeTag("WaitListCSN", myOffer.getParent().getCSN());
			serializer.endTag("OfferKey");
			serializer.endTag("ViewedOffers");
			
			serializer.endTag("RespondToOfferRequest");
			serializer.endDocument();
			
		} 
		catch (Exception ex)
		{
			// Any exception, including a null offer or parent, gives an empty string, which
			// postRespondToOffer treats as "don't post".
			return "";
		}

		return serializer.toString();

	}

	
	/**
	 * Shows a MessageDialog, asking the user to confirm their choice to accept a currentOffer
	 * @param context
	 * @param myOffer
	 * @param confirmClickedListener
	 * @param postWaitListOffer
	 */
	public static void showConfirmationForOffer(Context context, Offer myOffer, ConfirmClickedListener confirmClickedListener, WPAsyncListener<String> postWaitListOffer)
	{
		String sapptDate;
		AutoWaitListAppointment linkedAppointment;
		String sapptTime;
		SHCMessageDialog dialog;
		// The offered appointment is required, because its date and time appear in either message.
		AutoWaitListAppointment offeredAppointment = myOffer.getOfferedAppointment();
		String offeredDate = WPDate.DateToString(context, offeredAppointment.getDateTime(), WPDate.DateFormatType.RELATIVE, offeredAppointment.getTimeZone());
		String offeredTime = WPDate.DateToString(context, offeredAppointment.getDateTime(), WPDate.DateFormatType.TIME, offeredAppointment.getTimeZone());
		String sMessage;
		final WPAsyncListener<String> asyncListener = postWaitListOffer;
		final Offer offer = myOffer;
		final ConfirmClickedListener confirmListener = confirmClickedListener;
		

		linkedAppointment = myOffer.getParent().getLinkedAppointment();
		
		sapptDate = linkedAppointment == null ? "" : WPDate.DateToString(context, linkedAppointment.getDateTime(), WPDate.DateFormatType.RELATIVE, linkedAppointment.getTimeZone());
		sapptTime = linkedAppointment == null ? "" : WPDate.DateToString(context, linkedAppointment.getDateTime(), WPDate.DateFormatType.TIME, linkedAppointment.getTimeZone());
		
		if (linkedAppointment == null)
		{
			// Relative dates are lowercased so they can sit mid-sentence in the message text.
			sMessage = context.getString(R.string.wp_appointments_alert_acceptoffer_unlinked_message, offeredDate.toLowerCase(), offeredTime);
		} 
		else
		{
			// With a linked appointment the message names both the offered slot and the existing
			// one.
			sMessage = context.getString(R.string.wp_appointments_alert_acceptoffer_linked_message, offeredDate.toLowerCase(), offeredTime, 
					sapptDate.toLowerCase(), sapptTime);
		}
		
		dialog = new SHCMessageDialog.Builder(context)
			.setTitle(context.getResources().getString(R.string.wp_appointments_alert_acceptoffer_title))
			.setMessage(sMessage)
			.setDialogType(SHCMessageDialog.DialogType.Confirm)
			.setTopic(SHDialogTopic.CALENDAR)
			.create();
		MessageDlgButtonDescriptor okButton = new MessageDlgButtonDescriptor();
		okButton.title = context.getResources().getString(R.string.generic_schedule);
		okButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
		// Confirm first runs the caller's hook, then posts an acceptance with the caller's async
		// listener, so the hook runs before the request is created.
		okButton.listener = new View.OnClickListener() {


			public void onClick(View v)
			{
				if (confirmListener != null)
				{
					confirmListener.confirmClicked();
				}
				
				postRespondToOffer(offer, true, asyncListener);
			}
		};

		MessageDlgButtonDescriptor cancelButton = new MessageDlgButtonDescriptor();
		cancelButton.title = context.getResources().getString(R.string.generic_cancel);
		cancelButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
		// Cancel posts nothing.
		cancelButton.listener = new View.OnClickListener() {


			public void onClick(View v)
			{
			}
		};

		// The primary button is added first, so it is first in the adapter's list.
		ArrayList<MessageDlgButtonDescriptor> listButtons = new ArrayList<MessageDlgButtonDescriptor>();
		listButtons.add(okButton);
		listButtons.add(cancelButton);
		PopupButtonListAdapter buttonAdapter =  new PopupButtonListAdapter(context, dialog, listButtons);
		// context must be a MyChartActivity, or the cast that follows throws ClassCastException.
		dialog.getButtonListView().setAdapter(buttonAdapter);
		((MyChartActivity)context).displayPopupMessage(dialog, false);
		
	}

	
	/**
	 * Shows a MessageDialog to ask user to confirm a declining a currentOffer
	 * @param context
	 * @param myOffer
	 * @param confirmClickedListener
	 * @param postWaitListOffer
	 */
	public static void showConfirmationForDecline(Context context, Offer myOffer, ConfirmClickedListener confirmClickedListener, WPAsyncListener<String> postWaitListOffer)
	{
		
		SHCMessageDialog dialog;
		// With a linked appointment, the keep-appointment title and message are used instead of
		// the decline wording; both variants mention only the offered slot.
		AutoWaitListAppointment linkedAppointment = myOffer.getParent().getLinkedAppointment();
		AutoWaitListAppointment offeredAppointment = myOffer.getOfferedAppointment();
		final WPAsyncListener<String> asyncListener = postWaitListOffer;
		final Offer offer = myOffer;
		final ConfirmClickedListener confirmListener = confirmClickedListener;

		String offeredDate = WPDate.DateToString(context, offeredAppointment.getDateTime(), WPDate.DateFormatType.RELATIVE, offeredAppointment.getTimeZone());
		String offeredTime = WPDate.DateToString(context, offeredAppointment.getDateTime(), WPDate.DateFormatType.TIME, offeredAppointment.getTimeZone());
		String dialogMessage;
		String dialogTitle;

		if (linkedAppointment == null)
		{
			dialogMessage = context.getString(R.string.wp_appointments_alert_declineoffer_message, offeredDate.toLowerCase(), offeredTime);
			dialogTitle = context.getString(R.string.wp_appointments_alert_declineoffer_title);
		} else
		{
			dialogMessage = context.getString(R.string.wp_appointments_alert_keepappt_message, offeredDate.toLowerCase(), offeredTime);
			dialogTitle = context.getString(R.string.wp_appointments_alert_keepappt_title);
		}

		dialog = new SHCMessageDialog.Builder(context)
			.setTitle(dialogTitle)
			.setMessage(dialogMessage)
			.setDialogType(SHCMessageDialog.DialogType.Confirm)
			.setTopic(SHDialogTopic.CALENDAR)
			.create();

		MessageDlgButtonDescriptor yesButton = new MessageDlgButtonDescriptor();
		yesButton.title = context.getResources().getString(R.string.generic_decline);
		yesButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
		// Decline runs the caller's hook, then posts a response with isAccepted false.
		yesButton.listener = new View.OnClickListener() {


			public void onClick(View v)
			{
				if (confirmListener != null)
				{
					confirmListener.confirmClicked();
				}

				postRespondToOffer(offer, false, asyncListener);
			}
		};

		MessageDlgButtonDescriptor noButton = new MessageDlgButtonDescriptor();
		noButton.title = context.getResources().getString(R.string.generic_cancel);
		noButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
		noButton.listener = new View.OnClickListener() {


			public void onClick(View v)
			{
			}
		};

		ArrayList<MessageDlgButtonDescriptor> listButtons = new ArrayList<MessageDlgButtonDescriptor>();
		listButtons.add(yesButton);
		listButtons.add(noButton);
		PopupButtonListAdapter buttonAdapter =  new PopupButtonListAdapter(context, dialog, listButtons);
		dialog.getButtonListView().setAdapter(buttonAdapter);
		((MyChartActivity)context).displayPopupMessage(dialog, false);


	}

	
	/**
	 * Marks offers as viewed
	 * @param offers
	 */
	public static void postOffersViewed(Offer... offers)
	{
		// The listener ignores both completion and failure, and setShowDialog(false) means no
		// dialog is shown.
		WPAsyncTask<String> task = new WPAsyncTask<String>(new WPAsyncListener<String>()
		{

			@Override
			public void onTaskCompleted(String result) throws Throwable
			{
			}

			@Override
			public void onTaskFailed(WPCallInformation failedCall) throws Throwable
			{


			}
		});
	
		task.setShowDialog(false);
		task.setNamespace(WPAsyncTask.Namespace.MyChart_2014_Service);
		
		// With no offers the body still contains an empty Offers element, so a request is posted;
		// only a serialization failure skips it.
		String postData = offerViewedXML(offers);
		if (!WPString.isNullOrEmpty(postData))
		{
			task.post("Visits/MarkOffersAsViewed", postData, true);
		}
	}

	/**
	 * Writes one OfferKey (ID and parent CSN) per offer under Offers; for example, two offers from
	 * one entry give two keys sharing the same WaitListCSN. A null offer, or one without a parent,
	 * throws inside the try and yields an empty string.
	 */
	private static String offerViewedXML(Offer ... offers)
	{
		WPXMLSerializer serializer;
		try
		{
			serializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2014_Service);
			serializer.startDocument();
			serializer.startTag("MarkOffersAsViewedRequest");

			serializer.startTag("Offers");
			for (Offer offer : offers)
			{
				serializer.startTag("OfferKey");
				serializer.writeTag("ID", offer.getId());
				serializer.writeTag("WaitListCSN", offer.getParent().getCSN());
				serializer.endTag("OfferKey");
			}
			serializer.endTag("Offers");

			serializer.endTag("MarkOffersAsViewedRequest");

			serializer.endDocument();

		} catch (Exception ex)
		{
			return "";
		}
		return serializer.toString();
	}

}
