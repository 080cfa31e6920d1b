/*
 * Binds each Allergy to a list row. The name goes on the main text, the reactions are joined into
 * one line on the detail text, and the date text is always hidden. getHolder reuses a
 * ListItemHolder kept in the view's tag or builds one. setViewFromHolder sets every view it
 * touches on each call, so a recycled row keeps no text or visibility from an earlier allergy.
 */
package epic.mychart.healthsummary;

import android.content.Context;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListItemAdapter;
import epic.mychart.customadapters.ListItemHolder;
import epic.mychart.general.CustomStrings;

import java.util.List;

/**
 * Adapter for displaying allergies
 */
public class AllergyListAdapter extends ListItemAdapter<Allergy>
{
    /**
     * Initializes an instance of AllergyListAdapter
     */
    public AllergyListAdapter(Context context, List<Allergy> allergies)
    {
        super(context, allergies);
    }

    @Override
    protected Object getHolder(View view)
    {
        // A row view reused by the list already carries its holder in its tag; a new view has none
        // and gets one built.
        ListItemHolder holder = (ListItemHolder) view.getTag();

        if (holder == null)
        {
            holder = new ListItemHolder(view);
        }

        return holder;
    }

    @Override
    protected void setViewFromHolder(int position, Allergy allergy, Object holderObject, Context context)
    {
        ListItemHolder holder = (ListItemHolder) holderObject;

        // let the name wrap over multiple lines
        holder.text.setEllipsize( null );
        holder.text.setSingleLine( false );

        // The allergy name.
        holder.text.setText(allergy.getName());

        // AllergyList reactions, if present.
        StringBuilder reactionListBuilder = new StringBuilder("");
        // Allergies with no reactions hide the detail line entirely; getReactions is expected to
        // be non-null, which the Allergy field initializer gives by default.
        if (allergy.getReactions().size() > 0)
        {
            // combine the list into a single string
            for (int i = 0; i < allergy.getReactions().size(); i++)
            {
                reactionListBuilder.append(allergy.getReactions().get(i));

                // The separator goes only between entries: for three reactions A, B and C the text
                // is A, separator, B, separator, C, with none after C.
                if (i < allergy.getReactions().size() - 1)
                {
                    reactionListBuilder.append( CustomStrings.get( this.getContext(), CustomStrings.StringType.ListSeparatorPrimary ) );
                }
            }

            holder.detailedText.setVisibility(View.VISIBLE);
            // The joined reactions are substituted into the allergies_reactions format string.
            holder.detailedText.setText(String.format(context.getResources().getString(R.string.allergies_reactions), reactionListBuilder.toString()));

            // let the reactions wrap over multiple lines
            holder.detailedText.setSingleLine( false );
            holder.detailedText.setEllipsize( null );
        }
        else
        {
            holder.detailedText.setVisibility(View.GONE);
        }

        // Hide date.
        holder.date.setVisibility(View.GONE);
    }

}
