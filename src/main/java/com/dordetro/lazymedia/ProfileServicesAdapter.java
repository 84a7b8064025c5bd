/*
 * Shows groups of selectable sections in an expandable list, where each child row is a checkbox
 * and each group row has one checkbox for all of its children. The checked child ids live in
 * listSections, and every view and method here reads or writes that shared map. The constructor
 * fills it from a string of "|id|" tokens, and clicks then change it. The group summary and group
 * checkbox are recomputed from it on each redraw, so every change calls notifyDataSetChanged.
 * GetShowSections and GetHideSections turn the map back into strings in which each id is followed
 * by "|".
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordetro.mediamodel.MediaConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProfileServicesAdapter extends BaseExpandableListAdapter {
	 /**
	  * With METHOD_SHOW_HIDDEN, initSection lists the ids to leave unchecked. With
	  * METHOD_SHOW_SHOWED, or any other value, it lists the ids to check.
	  */
	 public static final int METHOD_SHOW_HIDDEN = 0;
	 public static final int METHOD_SHOW_SHOWED = 1;

	
	private ArrayList<Map<String, String>> groupData ;
    private ArrayList<ArrayList<Map<String, String>>> childData;
    /**
     * Holds the ids of the checked children; the value is always "+", so only key presence
     * matters.
     */
    private Map<String, String> listSections;
    
    private Context myContext;
    
    /**
     * The theme is read once here, so a later theme change does not reach rows drawn by this
     * adapter.
     */
    int curTheme;
	
    public ProfileServicesAdapter(Context context, 
    		ArrayList<Map<String, String>> _groupData,
    		ArrayList<ArrayList<Map<String, String>>> _childData, String initSection, int methodShow) {
    	super();
    	myContext = context;
    	
    	groupData = _groupData;
    	childData = _childData;

    	listSections = new HashMap<String, String>();
    	
    	for(int i=0;i<childData.size();i++){
    		ArrayList<Map<String, String>> child = childData.get(i);
    		for(int j=0;j<child.size();j++){
    			Map<String, String> childItem = child.get(j);
    			if(methodShow == METHOD_SHOW_HIDDEN){
    				// Matching "|id|" with both pipes keeps id 3 from matching inside "|13|". For
    				// example, in hidden mode with initSection "|3|8|" and children 3, 5 and 8,
    				// only 5 ends up checked.
    				if(!initSection.contains("|"+childItem.get("id")+"|")){
    					listSections.put(childItem.get("id"),"+");
    				}
    			}else{
    				if(initSection.contains("|"+childItem.get("id")+"|")){
    					listSections.put(childItem.get("id"),"+");
    				}
    			}
    		}
    	}
    	    	
        curTheme = LazyMediaApplication.getInstance().GetSetting().Theme;
    }
    
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// getChild and getGroup return null; the row views read childData and groupData by
		// position instead.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View curViewItem = convertView;
        if (curViewItem == null) {
        	LayoutInflater inflater = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            curViewItem = inflater.inflate(R.layout.profile_section, null);
        }
        Map<String, String> childItem = childData.get(groupPosition).get(childPosition);
        String idItem = childItem.get("id");
        
        CheckBox title = (CheckBox) curViewItem.findViewById(R.id.title);
        title.setText(childItem.get("title"));
        // The tag is set before setChecked. A listener left on a recycled view from an earlier
        // bind may fire here, and it then reads this row's id and writes back the state the row
        // already has.
        title.setTag(idItem);
        title.setChecked(listSections.containsKey(idItem));
        title.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	String curID = buttonView.getTag().toString();
            	if(isChecked)
            		listSections.put(curID,"+");
            	else
            		listSections.remove(curID);
            	// Redraws the group rows so their summary text and checkbox follow this child's
            	// change.
            	notifyDataSetChanged();
            }
        });
       
        
        // "type" must be a numeric index into the icon arrays; non-numeric text throws
        // NumberFormatException.
        int logo = Integer.parseInt(childData.get(groupPosition).get(childPosition).get("type"));
        ImageView imgLogo = (ImageView) curViewItem.findViewById(R.id.logo);
        // theme 3 uses the dark icon set
        imgLogo.setImageDrawable(myContext.getResources().getDrawable(curTheme == 3 ? MediaConstants.TypeContentIconsDark[logo] : MediaConstants.TypeContentIcons[logo]));
		
		return curViewItem;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View curViewItem = convertView;
        if (curViewItem == null) {
	        LayoutInflater inflater = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        curViewItem = inflater.inflate(R.layout.profile_group , null);
        }
        TextView title = (TextView) curViewItem.findViewById(R.id.title);
        title.setText(groupData.get(groupPosition).get("title"));
        
        TextView detal = (TextView) curViewItem.findViewById(R.id.detal);
        detal.setText(GetDetalGroup(groupPosition));
        
        CheckBox checkGroup = (CheckBox) curViewItem.findViewById(R.id.active_group);
        checkGroup.setChecked(IsGroupActive(groupPosition));
        checkGroup.setTag(groupPosition);
        // A click listener, unlike a change listener, does not fire on the setChecked above, so
        // only a user tap changes all children of the group.
        checkGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	SetGroupActive(Integer.parseInt(v.getTag().toString()),((CheckBox)v).isChecked());
            	notifyDataSetChanged();
            }
        });
        
        return curViewItem;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	
	/**
	 * Counts the checked children of a group. It returns "" when none are checked and the "all"
	 * text when every child is checked. Otherwise it returns a count such as "активно: 2/5" for 2
	 * of 5. An empty group returns "".
	 */
	public String GetDetalGroup(int positionGroup){
		int selected = 0;
		ArrayList<Map<String, String>> childGroup = childData.get(positionGroup);
		for(int i=0;i<childGroup.size();i++){
			String id = childGroup.get(i).get("id");
			if(listSections.containsKey(id))
				selected++;
		}
		
		String result = "";
		if(selected > 0){
			if(selected == childGroup.size())
				result = "активно: все";
			else
				result = "активно: "+selected+"/"+childGroup.size();
		}
		
		return 	result;
	}
	
	/**
	 * True as soon as any one child is checked, so a partly selected group shows its checkbox
	 * checked.
	 */
	public boolean IsGroupActive(int positionGroup){
		ArrayList<Map<String, String>> childGroup = childData.get(positionGroup);
		for(int i=0;i<childGroup.size();i++){
			String id = childGroup.get(i).get("id");
			if(listSections.containsKey(id))
				return true;
		}
		return false;
	}
	
	/**
	 * Checks or unchecks every child id of the group; the caller must call notifyDataSetChanged.
	 */
	public void SetGroupActive(int positionGroup, boolean value){
		ArrayList<Map<String, String>> childGroup = childData.get(positionGroup);
		for(int i=0;i<childGroup.size();i++){
			String id = childGroup.get(i).get("id");
			if(value)
				listSections.put(id,"+");
	        else
				listSections.remove(id);
		}
	}
	
	/**
	 * Returns the checked ids, such as "3|8|", in HashMap order, which is not fixed.
	 */
	public String GetShowSections(){
		String result = "";
		for(String key:listSections.keySet()){
			result += key+"|";
		}
		return result;
	}
	
	/**
	 * Returns the unchecked ids in group order, then child order; an id that appears in two groups
	 * appears twice.
	 */
	public String GetHideSections(){
		String result = "";
		for(int i=0;i<childData.size();i++){
    		ArrayList<Map<String, String>> child = childData.get(i);
    		for(int j=0;j<child.size();j++){
    			String key = child.get(j).get("id");
    			if(!listSections.containsKey(key))
    				result += key+"|";
   			}
    	}
		return result;
	}
	
}
