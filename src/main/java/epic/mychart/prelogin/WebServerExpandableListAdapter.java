/*
 * Feeds an expandable list with web servers grouped under headings. The constructor copies a map
 * of heading to servers into two parallel lists, groups and children, sorted by heading and
 * leaving out empty groups. As a result, index i in groups names the servers at index i in
 * children. Group rows show the heading text, and child rows are filled in by
 * WebserverCellHandler.
 */
package epic.mychart.prelogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The ExpandableListAdapter for web servers grouped under sorted headings.
 */
public class WebServerExpandableListAdapter  extends BaseExpandableListAdapter {

	//region Members
	private final Context context;
	private final int layout;
	private final WebserverCellHandler handler;
	/**
	 * Parallel to groups: children.get(i) holds the servers listed under groups.get(i).
	 */
	private final List<ArrayList<WebServer>> children = new ArrayList<>();
	private final List<String> groups = new ArrayList<>();
	//endregion

	//region Constructors
	public WebServerExpandableListAdapter(Context context, Map<String, ? extends List<WebServer>> groups) {
		this.context = context;
		this.layout = R.layout.wp_webserverlistitem;
		this.handler = new WebserverCellHandler();
	
		ArrayList<String> sort = new ArrayList<>(groups.keySet());
		// Non-null headings are compared by a default-locale Collator at secondary strength, so
		// accents count but case alone does not. For example, "east" and "East" compare equal and
		// keep their key-set order, because Collections.sort is stable.
		Collections.sort(sort, new Comparator<String>() {
	        @Override
	        public int compare(String objOne, String objTwo) {
	        	if(objOne != null)
	        	{
	        		Collator collator = Collator.getInstance(Locale.getDefault());
	                collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
	                collator.setStrength(Collator.SECONDARY);
	                return collator.compare(objOne, objTwo);
	        	}
	        	return 1;
	        }
	    });
		
		for (String group : sort)
		{			
			List<WebServer> servers = groups.get(group);
			// Empty groups are left out, so no heading appears without servers.
			if(!servers.isEmpty())
			{
				int index = this.children.size();
				this.children.add(new ArrayList<WebServer>());
				this.groups.add(group);
				for(WebServer server : servers)
				{
					this.children.get(index).add(server);
				}
			}
		}
	}
	//endregion
	
	//region BaseExpandableListAdapter	
	@Override
	public Object getChild(int groupNum, int childNum)
	{
		return children.get(groupNum).get(childNum);
	}
	
	@Override
	public long getChildId(int groupNum, int childNum)
	{
		// Ids come from hashCode; hasStableIds returns false, so the list does not rely on them
		// staying the same.
		return children.get(groupNum).get(childNum).hashCode();
	}
	
	@Override
	public View getChildView(int groupNum, int childNum, boolean lastChild, View contentView, ViewGroup parent)
	{
	    // Reuses a recycled row when one is given, otherwise inflates a new one without a parent;
	    // either way the handler fills it with this server.
	    if (contentView == null) 
	    {
	        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
	        contentView = inflater.inflate(layout, null);
	    }  
	    
	    WebServer server = children.get(groupNum).get(childNum);
	    handler.setView(contentView, server);   
		
		return contentView;
	}
	
	@Override
	public int getChildrenCount(int groupNum)
	{
		return children.get(groupNum).size();
	}
	
	@Override
	public Object getGroup(int groupNum)
	{
		return groups.get(groupNum);
	}
	
	@Override
	public int getGroupCount() {
		return groups.size();
	}
	
	@Override
	public long getGroupId(int groupNum)
	{
		return groups.get(groupNum).hashCode();
	}
	
	@Override
	public View getGroupView(int groupNum, boolean isExpanded, View contentView, ViewGroup parent)
	{
		TextView title;
		
		if (contentView == null) 
		{
	        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
	        contentView = inflater.inflate(R.layout.expandablelist_group, parent, false);
	        title = (TextView) contentView.findViewById(R.id.ExpandableListGroup_Title);
	        // Storing the title view as the tag lets recycled group rows skip findViewById.
	        contentView.setTag(title);
			
	    }
		else {
	        title = (TextView)contentView.getTag();
	    }
		
		title.setText(groups.get(groupNum));
		
		return contentView;
	}
	
	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupNum, int childNum)
	{
		return true;
	}
	//endregion

}
