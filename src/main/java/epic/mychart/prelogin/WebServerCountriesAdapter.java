/*
 * Shows a list of country codes as rows, each with the country's display name and, when a matching
 * drawable exists, its flag. Each getView call inflates a fresh row from the layout also passed to
 * the ArrayAdapter constructor.
 */
package epic.mychart.prelogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Locale;

public class WebServerCountriesAdapter extends ArrayAdapter<String> {
	
	private final Context context;
	private final ArrayList<String> countries;

	/**
	 * Creates an ArrayAdapter with country codes
	 * @param context The context to create the adapter for
	 * @param countries The country codes to show
	 */
	public WebServerCountriesAdapter(Context context, ArrayList<String> countries) 
	{
		super(context, R.layout.wp_webservercountries, countries);
		this.context = context;
		this.countries = countries;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.wp_webservercountries, parent, false);
		TextView countryLabel = (TextView)rowView.findViewById(R.id.wp_countryLabel);
		ImageView countryFlag = (ImageView)rowView.findViewById(R.id.wp_countryFlag);
		String countryCode = countries.get(position);
		// Pairs the device language with the code, so "US" under an English default shows as
		// United States.
		countryLabel.setText(new Locale(Locale.getDefault().getLanguage(), countryCode).getDisplayCountry());

		String imageName = "drawable/flagicon" + countryCode.toLowerCase(Locale.getDefault());
		// getIdentifier returns 0 when no drawable has that name (for "US" the name is
		// flagiconus); the flag view then keeps its inflated state.
		int resourseId = context.getResources().getIdentifier(imageName, null, context.getPackageName());
		if(resourseId > 0)
			countryFlag.setImageResource(resourseId);
		
		return rowView;
	}
}
