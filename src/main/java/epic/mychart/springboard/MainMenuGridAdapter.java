/*
 * Turns the fragment's list of dashboard menu items into square grid tiles. The list is kept by
 * reference, so the fragment refills it and calls notifyDataSetChanged rather than building a new
 * adapter. getView sizes each tile to the grid's column width, caches child views in a ViewHolder
 * stored as the view's tag, and on every call resets the click handler, caption, icon text and
 * colors, because a recycled view still carries the previous item's state. A tap records the
 * selection in the Records menu section, then navigates through MainActivity.
 */
package epic.mychart.springboard;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;

import java.util.List;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCApplication.AppMode;
import org.lanvedor.myhealth.menu.SHCMenuInitializer;
import org.lanvedor.myhealth.menu.SHCPostLoginMenu;
import org.taltara.myhealth.shcappframework.menu.SHCMenuItem;

public class MainMenuGridAdapter extends BaseAdapter implements ListAdapter
{
	private final List<SHCMenuItem> buttons;
	private final Context context;
	private final MainActivity parentActivity;

	public MainMenuGridAdapter(MainActivity parentActivity, List<SHCMenuItem> buttons)
	{
		super();
		this.buttons = buttons;
		// The activity's base context is used for inflating tiles and looking up colors and
		// drawables.
		this.context = parentActivity.getBaseContext();
		this.parentActivity = parentActivity;
	}

	@Override
	public int getCount()
	{
		return buttons.size();
	}

	@Override
	public Object getItem(int pos)
	{
		return null;
	}

	@Override
	public long getItemId(int pos)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Setting the height to the column width makes each tile square. The parent must be a
		// GridView, or this cast throws.
		final int height = ((GridView)parent).getColumnWidth();

		if (convertView == null)
		{
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.mainmenubutton, parent, false);
		}

		ViewGroup.LayoutParams params = convertView.getLayoutParams();
		params.height = height;

		ViewHolder holder = (ViewHolder)convertView.getTag();

		if (holder == null)
		{
			holder = new ViewHolder();
			holder.imgIcon = (TextView) convertView.findViewById(R.id.MainMenuButton_Image);
			holder.txtBadge = (TextView) convertView.findViewById(R.id.MainMenuButton_Badge);
			holder.txtCaption = (TextView) convertView.findViewById(R.id.MainMenuButton_Text);

			convertView.setTag(holder);
		}

		final SHCMenuItem theButton = buttons.get(position);

		// The icon is drawn as text at 50 scaled pixels; the badge is hidden on every tile.
		holder.imgIcon.setTextSize(50.0f);
		holder.txtBadge.setVisibility(View.GONE);

		// Make it clickable...
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				SHCPostLoginMenu.getInstance().getSection(SHCMenuInitializer.MenuSectionID.Records.ordinal()).onMenuItemSelected(theButton.getLabel());
				// A positive navigation destination id routes through navigation; zero or a
				// negative id falls back to opening the activity by its name.
				if(theButton.getNavDestinationId() > 0) {
					parentActivity.onNavMenuItemClicked(theButton);
				} else {
					parentActivity.openActivity(theButton.getUiActivityName(), true);
				}
			}
		});

		// Title-cases each space-separated word: "LAB RESULTS" becomes "Lab Results". Empty pieces
		// from repeated spaces are kept, and only the ends are trimmed.
		String[] val = theButton.getLabel().toLowerCase().split(" ");
		StringBuilder capitalString = new StringBuilder();
		for(String word: val) {
			capitalString.append( word.isEmpty() ? word : Character.toUpperCase( word.charAt( 0 ) ) + word.substring( 1 ) ).append( " " );
		}
		String capitalized = capitalString.toString().trim();

		// Word-wise casing turns "ED INFO" into "Ed Info", so the acronym is restored here.
		if (capitalized.equalsIgnoreCase("ED Info")) {
			capitalized = "ED Info";
		}

		holder.txtCaption.setText(capitalized);
		holder.imgIcon.setText(theButton.getIcon());

		// The caption doubles as the tile's accessibility description.
		convertView.setContentDescription(capitalized);

		// If we're in inpatient mode, make the background of the tiles white
		if (SHCApplication.getShared().getCurrentAppMode() == AppMode.IN_PATIENT) {
			convertView.setBackgroundColor(Color.WHITE);
			holder.txtCaption.setTextColor(ContextCompat.getColor(context, R.color.shcLightGray));
			holder.imgIcon.setTextColor(context.getColor(theButton.getAccentColorResourceId()));
		} else if (SHCApplication.getShared().getCurrentAppMode() == AppMode.EMERGENCY_DEPT) {
			convertView.setBackground(ContextCompat.getDrawable(context, R.drawable.shc_ed_tile_border));
			holder.txtCaption.setTextColor(context.getColor(R.color.shcGray));
			holder.imgIcon.setTextColor(context.getColor(theButton.getAccentColorResourceId()));
		} else {
			// Outpatient tiles take the item's accent color as background with a white caption and
			// icon; the two hospital modes color only the icon with the accent.
			holder.txtCaption.setTextColor(ContextCompat.getColor(context, R.color.shcWhite));
			holder.imgIcon.setTextColor(ContextCompat.getColor(context, R.color.shcWhite));
			convertView.setBackgroundResource(theButton.getAccentColorResourceId());
		}

		return convertView;
	}

	private class ViewHolder
	{
		public TextView imgIcon;
		public TextView txtCaption;
		public TextView txtBadge;
	}
}
