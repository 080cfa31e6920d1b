/*
 * Shows each scheduling provider as a single-choice list row labelled with the provider's name.
 */
package epic.mychart.scheduling;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListItemAdapter;
import epic.mychart.general.CustomStrings;
import epic.mychart.sharedmodel.WPProvider;

import java.util.List;

public class SchedulingProviderAdapter extends ListItemAdapter<WPProvider> {

	public SchedulingProviderAdapter(Context context, List<WPProvider> list)
	{
		super(context, R.layout.singlechoicelistitem, list);
	}

	@Override
	protected void setView(int position, WPProvider provider, View view)
	{
		String name = provider.getName();

		// For a primary care provider, the name and the configured PCP indicator string are merged
		// through the compose_templatepcp string template, so the row shows both.
		if(provider.isPCP())
		{
			name = view.getContext().getString(R.string.compose_templatepcp, name, CustomStrings.get(getContext(), CustomStrings.StringType.PCPIndicator));
		}

		((TextView)view).setText(name);
	}
}
