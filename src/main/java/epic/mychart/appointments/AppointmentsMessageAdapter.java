/*
 * Feeds a list of appointment message rows, each an icon and a title, into Android list views and
 * into SectionsAdapter sections. The constructor copies the caller's items into its own list, and
 * both getView and the nested view holder bind rows from that list. The MessageType given at
 * construction applies to every row. For UnavailableOffer the title is greyed, the chevron is
 * hidden and the subtitle is shown only when it has text. For Invitation those views are left
 * untouched.
 */
package epic.mychart.appointments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.SectionsAdapter;

import java.util.ArrayList;
import java.util.List;

/**Helper adapter class that is used to populate a list of appointment message items*/
public class AppointmentsMessageAdapter extends BaseAdapter implements SectionsAdapter.ISingleSectionHeader {

  private final Context mContext;
  /**
   * Private copy filled in the constructor, so later changes to the caller's list do not alter the
   * rows.
   */
  private final List<AppointmentsMessageItem> options;
  private final LayoutInflater inflater;
  private final MessageType type;

  public enum MessageType{
    Invitation,
    UnavailableOffer,
  }

  public AppointmentsMessageAdapter(Context context, ArrayList<AppointmentsMessageItem> options, MessageType type) {
    mContext = context;
    // The inflater is looked up once and reused for each new row view.
    inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.options = new ArrayList<>();
    this.options.addAll(options);
    this.type = type;
  }

  @Override
  public Object getItem(int i) {
    return options.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Ids come from the title's String hash, so items with the same title report the same id; for
    // example, title "a" gives 97.
    return ((AppointmentsMessageItem) getItem(i)).getTitle().hashCode();
  }

  @Override
  public int getCount() {
    return options.size();
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    // A recycled view is reused as is. Only a null view is inflated, and it is not attached to the
    // parent because the list adds it itself.
    if (view == null){
      view = inflater.inflate(R.layout.schedule_appt_options_row, viewGroup, false);
    }

    ImageView iconIV = view.findViewById(R.id.option_icon);
    TextView title = view.findViewById(R.id.option_prompt);
    AppointmentsMessageItem item = (AppointmentsMessageItem)getItem(i);

    iconIV.setImageDrawable(AppCompatResources.getDrawable(mContext, item.getResourceId()));
    title.setText(item.getTitle());

    if(this.type == MessageType.UnavailableOffer){
      title.setTextColor(mContext.getColor(R.color.shcPrimaryGray));
      TextView subtitle = view.findViewById(R.id.option_prompt_subtitle);
      ImageView chevron = view.findViewById(R.id.caret_arrow);
      chevron.setVisibility(View.GONE);
      // getSubtitle must not return null here. An empty subtitle sets the subtitle view to GONE so
      // it takes no space.
      if (!item.getSubtitle().isEmpty()) {
        subtitle.setText(item.getSubtitle());
        subtitle.setVisibility(View.VISIBLE);
      }
      else {
        subtitle.setVisibility(View.GONE);
      }
    }

    return view;
  }

  @Override
  public SectionsAdapter.ItemViewHolder getViewHolder(View itemView) {
    return new AppointmentsMessageViewHolder(itemView);
  }

  @Override
  public int getItemViewType(int position) {
    // The row layout's resource id serves as the single view type, so every row shares one type.
    return R.layout.schedule_appt_options_row;
  }

  private class AppointmentsMessageViewHolder extends SectionsAdapter.ItemViewHolder {
    private final ImageView iconIV;
    private final TextView titleTextView;
    private final TextView subtitleTextView;
    private final ImageView arrowView;

    public AppointmentsMessageViewHolder(View v) {
      super(v);
      this.iconIV = v.findViewById(R.id.option_icon);
      this.titleTextView = v.findViewById(R.id.option_prompt);
      this.subtitleTextView = v.findViewById(R.id.option_prompt_subtitle);
      this.arrowView = v.findViewById(R.id.caret_arrow);
    }

    @Override
    public void onBindData(Object data, int position) {
      // Data of any other class leaves the row's views unbound.
      if (data instanceof AppointmentsMessageItem) {
        iconIV.setImageDrawable(AppCompatResources.getDrawable(itemView.getContext(), ((AppointmentsMessageItem)data).getResourceId()));
        titleTextView.setText(((AppointmentsMessageItem)data).getTitle());

        // type is the enclosing adapter's field, read through the inner class's link to that
        // adapter, so holders follow the adapter's MessageType.
        if(type != null && type == MessageType.UnavailableOffer){
          titleTextView.setTextColor(itemView.getContext().getColor(R.color.shcPrimaryGray));
          arrowView.setVisibility(View.GONE);
          if (!((AppointmentsMessageItem)data).getSubtitle().isEmpty()) {
            subtitleTextView.setText(((AppointmentsMessageItem)data).getSubtitle());
            subtitleTextView.setVisibility(View.VISIBLE);
          }
          else {
            subtitleTextView.setVisibility(View.GONE);
          }
        }
      }
    }
  }
}
