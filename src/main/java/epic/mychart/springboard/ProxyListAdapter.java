/*
 * Binds patient-access entries to list rows showing the patient's name and image on a per-account
 * colored background. Each inflated row keeps a ViewHolder in its tag for reuse. The background is
 * rebuilt on every bind from the account's normal and highlight colors, so recycled rows take the
 * colors of the entry they now show.
 */
package epic.mychart.springboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PostLoginMyChartActivity;
import epic.mychart.general.PatientAccess;
import epic.mychart.utilities.WPAndroidAPI;
import epic.mychart.utilities.WPUI;

import java.util.List;

/**
 * Adapter used for the proxy list.
 */
public class ProxyListAdapter extends ArrayAdapter<PatientAccess>
{
	private final List<PatientAccess> items;
	private final Context context;
	
	public ProxyListAdapter(Context context, List<PatientAccess> items, PostLoginMyChartActivity act)
	{
		super(context, R.layout.proxylist, items);
		this.items = items;
		this.context = context;
	}
	
	private class ViewHolder
	{
		ImageView image;
		TextView txtName;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View element;
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			element = inflater.inflate(R.layout.proxylist, parent, false);
		}
		else
		{
			element = convertView;
		}
		
		// Expects any existing tag to be a holder set here; a null tag means the row was just
		// inflated and needs its lookups done once.
		ViewHolder tag = (ViewHolder)element.getTag();
		if(tag == null)
		{
			tag = new ViewHolder();
			tag.image = (ImageView)element.findViewById(R.id.ProxyList_Image);
			tag.txtName = (TextView)element.findViewById(R.id.ProxyList_Name);
			element.setTag(tag);
		}

		PatientAccess access = items.get(position);
        tag.txtName.setText(access.getName());
        tag.image.setImageDrawable(WPUI.getPatientImage(context, access.getAccountID(), access.getName()));

        // Both colors come from the account ID, so the same account gets the same colors in every
        // row and across redraws.
        int baseColor = WPUI.getUserColor(context, access.getAccountID(), WPUI.UserColorEnum.NORMAL);
        int highlightColor = WPUI.getUserColor(context, access.getAccountID(), WPUI.UserColorEnum.HIGHLIGHT);
        // A StateListDrawable uses the first state set that matches in the order added. Pressed is
        // checked before focused, and the wildcard is added last because it matches every state
        // and would hide the other two if added first.
        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(highlightColor));
        drawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(highlightColor));
        drawable.addState(StateSet.WILD_CARD, new ColorDrawable(baseColor));

        // A fresh drawable is set each time, so no state or color from the row's earlier entry
        // carries over.
        WPAndroidAPI.setBackground(element, drawable);
		return element;
	}
}
