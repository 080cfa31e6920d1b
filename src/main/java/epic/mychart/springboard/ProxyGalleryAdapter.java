/*
 * Binds patient-access entries to gallery items that show the patient's image and an expiration
 * marker. Each inflated item keeps a ViewHolder in its tag so recycled items skip repeated
 * findViewById lookups. The marker is shown only for the activewarn status.
 */
package epic.mychart.springboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PostLoginMyChartActivity;
import epic.mychart.general.PatientAccess;
import epic.mychart.open.IWPPatientAccess;
import epic.mychart.utilities.WPUI;

import java.util.List;

public class ProxyGalleryAdapter extends ArrayAdapter<PatientAccess>
{
	private final List<PatientAccess> items;
    private final Context context;

	public ProxyGalleryAdapter(Context context, List<PatientAccess> items, PostLoginMyChartActivity act)
	{
		super(context, R.layout.proxygalleryitem, items);
		this.items = items;
        this.context = context;
	}
	
	private class ViewHolder
	{
		ImageView imgProxy;
		TextView txtExpire;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses the recycled view when the gallery offers one and inflates the item layout only
		// when it does not.
		View element = null;
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing false attaches nothing to the parent yet; the gallery adds the returned view
			// itself.
			element = inflater.inflate(R.layout.proxygalleryitem, parent, false);
		}
		else
		{
			element = convertView;
		}
		
		ViewHolder holder = null;
		
		Object tag = element.getTag();
		// A missing tag or a tag of another type both lead to a new holder, so any view's tag is
		// replaced with one this adapter can use.
		if ((tag == null) || !(tag instanceof ViewHolder))
		{
			holder = new ViewHolder();
			holder.imgProxy = (ImageView)element.findViewById(R.id.ProxyGallery_Image);
			holder.txtExpire = (TextView)element.findViewById(R.id.ProxyGallery_Expire);
			element.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)element.getTag();
		}

        PatientAccess access = items.get(position);
        // The drawable is chosen by account ID and name through WPUI, so each patient keeps the
        // same image wherever it is drawn.
        holder.imgProxy.setImageDrawable(WPUI.getPatientImage(context, access.getAccountID(), access.getName()));
        TextView expire = holder.txtExpire;

        if(access.getStatus() == IWPPatientAccess.AccessStatus.activewarn)
		{
			expire.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the marker's space, so items with and without a
			// warning stay the same size.
			expire.setVisibility(View.INVISIBLE);
		}
		
		return element;
	}
}
