/*
 * Shows every server in the application's MediaStructure as an expandable group whose children are
 * its sections, and lets ProfileServicesAdapter mark which sections are hidden or shown for the
 * profile. The section list and display mode are read in onCreate, from the arguments on first
 * creation or from saved state after that. onCreateView finds the list, and onActivityCreated
 * builds the group and child data, installs the adapter and registers with the host when it is an
 * ActivityProfileEdit. GetHideSections and GetShowSections pass the adapter's current selection
 * on, and onSaveInstanceState stores the hidden list back with its leading "|".
 */
package com.dordetro.lazymedia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dordetro.mediamodel.MediaStructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// УПРАВЛЕНИЕ ПРОФИЛЕМ - РАЗДЕЛЫ
// ----------------------------------------------------------------------------
public class FragmentProfileServices extends SherlockFragment
{
    ExpandableListView expList;
    ProfileServicesAdapter adapter;
    /**
     * The section list handed to the adapter. It is read in onCreate, before any view exists.
     */
    String listSections = "";
    int methodShow;
    /**
     * Position of the group expanded last, or -1 when none has been expanded. It is used to keep
     * only one group open at a time.
     */
    int activeGroup = -1;
    
    public static FragmentProfileServices newInstance(int _methodShow, String _listSections)
    {
        FragmentProfileServices f = new FragmentProfileServices();
        Bundle args = new Bundle();
        // The list gets a leading "|" here, for example "3|5" becomes "|3|5". The saved-state path
        // gives the adapter's string the same leading "|".
        args.putString("listsections",  "|" + _listSections);
        args.putInt("methodshow", _methodShow);
        f.setArguments(args);         
        return f;
    }    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if (savedInstanceState != null) {
            // This bundle is the one written by onSaveInstanceState, which puts both keys, so the
            // Integer cast unboxes a value that is present.
            listSections = (String) savedInstanceState.get("listsections");
            methodShow = (Integer) savedInstanceState.get("methodshow");
        } else {
            Bundle arg = getArguments();
            listSections = arg.getString("listsections");
            methodShow = arg.getInt("methodshow");
        }        
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_service, container, false);
        expList = (ExpandableListView) rootView.findViewById(R.id.explist);
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Groups and children are built as parallel lists: group index k in groupData matches
        // index k in childData, which is the pairing the expandable adapter reads.
        MediaStructure ms = ((LazyMediaApplication)getActivity().getApplicationContext()).GetMediaStructure();
        ArrayList<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
 
        ArrayList<ArrayList<Map<String, String>>> childData = new ArrayList<ArrayList<Map<String, String>>>();
        
        // Серверная часть
        for (MediaStructure.Server server : ms.Servers)
        {
            Map<String, String> groupItem;
            
            groupItem = new HashMap<String, String>();
            groupItem.put("title", server.name);
            groupData.add(groupItem);
            
            ArrayList<Map<String, String>> childDataItem = new ArrayList<Map<String, String>>();
            
            // Секция 
            for (int i = 0; i < server.GroupSections.length; i++)
            {
                MediaStructure.GroupSection group = server.GroupSections[i];
                for (int j = 0; j < group.Sections.length; j++) {
                    
                    MediaStructure.Section section = group.Sections[j];
                    
                    Map<String, String> childItem;
                    childItem = new HashMap<String, String>();
                    // Each child holds a title taken from a string resource id, its content type
                    // as an ordinal string, and an id encoded from the server type, the content
                    // type and the section index.
                    childItem.put("title", getString(section.Section));
                    childItem.put("type", Integer.valueOf(group.typeContent.ordinal()).toString());
                    // j counts within the current GroupSection only and restarts at 0 for each
                    // group, so the id depends on the content type ordinal as well.
                    childItem.put("id", Utils.EncodeIDSection(server.typeServer.ordinal(), server.GroupSections[i].typeContent.ordinal(), j).toString());
                    childDataItem.add(childItem);  
                    
                }
            }
            childData.add(childDataItem);
            
        }
        
        adapter = new ProfileServicesAdapter(getActivity(), groupData, childData, listSections, methodShow); 

        expList.setAdapter(adapter);
        expList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            
                @Override
                public void onGroupExpand(int groupPosition) {
                    
                    // Expanding a different group collapses the previous one, and re-expanding the
                    // same group leaves it open. Example: with group 0 open, expanding 2 collapses
                    // 0 and sets activeGroup to 2.
                    if (activeGroup != -1 && groupPosition != activeGroup)
                            expList.collapseGroup(activeGroup);
                    
                    activeGroup = groupPosition;
                }
        
        });

        // Линкуем формы
        if (getActivity() instanceof ActivityProfileEdit)
            ((ActivityProfileEdit)  getActivity()).linkFragmentProfileServices(this);
        
    }      
    
    /**
     * Both getters read from the adapter, which exists only after onActivityCreated has run.
     */
    public String GetHideSections(){
        return adapter.GetHideSections();
    }
    
    public String GetShowSections(){
        return adapter.GetShowSections();
    }    
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The hidden list is saved with the same leading "|" that newInstance adds, so onCreate
        // receives one format on either path. methodShow is passed through unchanged.
        savedInstanceState.putString("listsections", "|" + adapter.GetHideSections());
        savedInstanceState.putInt("methodshow", methodShow);
    }         
    
}
