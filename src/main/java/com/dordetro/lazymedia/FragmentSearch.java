/*
 * Builds a search-results screen with one horizontal gallery for each visible server, each fed by
 * a list adapter that loads that server's search URL for the query passed in the arguments.
 * Galleries are kept in a map keyed by server-type ordinal, so the shared result listener can hide
 * a gallery whose adapter came back empty or failed. Adapters are pushed onto a stack so that
 * onDestroyView can cancel their parse tasks. An item click opens an article or an article list. A
 * long click offers title fragments as new searches, and each row's header button starts a search
 * over the whole server or a chosen section.
 */
package com.dordetro.lazymedia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.dordetro.lib.ArrayIconAdapter;
import com.dordetro.lib.ExtendedGallery;
import com.dordetro.lib.ServerItem;
import com.dordetro.lib.SubmenuData;
import com.dordetro.mediamodel.MediaArticlePreview;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaListAdapter;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

import net.simonvt.menudrawer.MenuDrawer;

import java.util.HashMap;
import java.util.Stack;

public class FragmentSearch extends SherlockFragment{
	LinearLayout searchResultView;
	/**
	 * Holds every adapter built by BuildSearchResult; ClearTaskStack drains it.
	 */
	Stack<MediaListAdapter> listAdapters=new Stack<MediaListAdapter>();
	/**
	 * Maps a server type's ordinal to its gallery; if two servers share a type, the later gallery
	 * replaces the earlier one.
	 */
	HashMap<Integer,Object> listRef=new HashMap<Integer,Object>();
	/**
	 * Static, so every instance shares one value, and the most recent onCreateView overwrites it.
	 */
	static String searchText;
	int middlePos;
	@Override
	public void onSaveInstanceState(Bundle _outState) {
	      super.onSaveInstanceState(_outState);
	  }
	/**
	 * Stores the query under "text", the key onCreateView reads; an instance made without these
	 * arguments has no Bundle to read from.
	 */
	public static FragmentSearch newInstance(String _searchText){
		FragmentSearch f=new FragmentSearch();
		Bundle args=new Bundle();
		args.putString("text",_searchText);
		f.setArguments(args);
		return f;
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);

		super.onCreate(savedInstanceState);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listoflists, null);
        searchResultView=(LinearLayout)view.findViewById(R.id.content);
        // Read here so the value is set before onActivityCreated uses it for the subtitle and the
        // search URLs.
        searchText=getArguments().getString("text");
        return view;
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState!=null){
        	if(!savedInstanceState.isEmpty()){}
        }    
        ActionBar ab=getSherlockActivity().getSupportActionBar();
        ab.setTitle("Активные сервисы");
        ab.setSubtitle("поиск: "+searchText);
        // Integer division, e.g. 7 thumbnails across gives 3.
        middlePos=MediaConstants.NumThumbsHorizontal(getActivity())/2;;
        BuildSearchResult();
    }
    private void BuildSearchResult() {
    	// Clears earlier rows so a rebuild does not stack duplicate galleries.
    	searchResultView.removeAllViewsInLayout();
    	MediaStructure MS= LazyMediaApplication.getInstance().GetMediaStructure();
    	// The index i is the server index; it is stored as the tag of both the gallery and the
    	// header button so click handlers can find the server again.
    	for(int i=0;i<MS.Servers.length;i++){
    		if(((ActivityMain)getActivity()).ServerIsVisible(i)){
    			View v=getMainActivity().getLayoutInflater().inflate(R.layout.fragment_listoflists_item ,null);
    			final ExtendedGallery g=(ExtendedGallery)v.findViewById(R.id.gallery);
    			final MediaStructure.Server s=MS.Servers[i];
    			String URL=s.GetListUrlSearch(getActivity(),searchText);
    			// Registered before the adapter is built and assigned, so OnEmpty can find this
    			// gallery through the adapter's server type.
    			listRef.put(s.typeServer.ordinal(), g);
    			// The adapter gets this server's search URL, the horizontal preview layout and
    			// resultParseListener, which receives its load callbacks.
    			MediaListAdapter adapter=MS.GetListAdapter(s.typeServer,
    					getActivity(),false,
    					false,URL,
    					MediaTypes.TypePreviewLayout.horizontal_list,
    					null, -1 , true , resultParseListener);
    			// Pushed so ClearTaskStack can cancel this adapter's parse task when the view is
    			// destroyed.
    			listAdapters.push(adapter);
				g.setAdapter(adapter);
				g.setTag(i);
				g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						MediaArticlePreview curItem=(MediaArticlePreview)parent.getAdapter().getItem(position);
						Integer tag=(Integer)(parent.getTag());
						LazyMediaApplication LA=LazyMediaApplication.getInstance();
						// A preview with a positive article count opens an article list, with
						// content type unknow; otherwise the single article is opened by id.
						if(curItem.articles>0){
							LA.OpenArticlesList(getActivity(), tag, curItem.id,MediaTypes.TypeContent.unknow.ordinal(),curItem.title, curItem.thumb_url,curItem.articles);
						}else{
							LA.OpenArticle(getActivity(),tag,curItem.id);
						}
					}
				});
				g.setOnTouchListener(listTouchlistener);
				g.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
													View v, int position,long id) {
							MediaArticlePreview curItem=(MediaArticlePreview)parent.getAdapter().getItem(position);
							// Splits on runs of dashes, brackets, parentheses, slashes,
							// backslashes, pipes or quotes along with their surrounding spaces;
							// for example "Foo - Bar (2010)" gives Foo, Bar, 2010, while a leading
							// separator, as in "[HD] Foo", yields an empty first element.
							final String[] items=curItem.title.split("(\\s*(\\-|\\[|\\]|\\(|\\)|\\\\|/|\\||\")\\s*)+");
							Utils.ShowListAdapter(getActivity(), false,"Искать ...", items, 0, new ActivityMain.OnDefinitionListener() {
								@Override
								public void Apply(int position) {
									Intent searchIntent=new Intent(getActivity(), ActivitySearch.class);
									// The server index is looked up again from the server type
									// rather than taken from i; group and section are passed as
									// -1.
									searchIntent.putExtra("server", LazyMediaApplication.getInstance().GetMediaStructure().GetServerIndex(s.typeServer));
									searchIntent.putExtra("group",-1);
									searchIntent.putExtra("section",-1);		
									searchIntent.putExtra("text",items[position]);
									getActivity().startActivityForResult(searchIntent, ActivityMain.REQUEST_SEARCH);
								}
							});
						// Returning false reports the long press as not consumed.
						return false;
					}
				});
				
				final Button nameSection=(Button)v.findViewById(R.id.nameSection);
				// Read back in onClick to fetch the server through GetCurrentServer.
				nameSection.setTag(Integer.valueOf(i));
			    nameSection.setText("■ ПОИСК ПО "+s.name);
			    nameSection.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						final int iServer=(Integer)arg0.getTag();
						final MediaStructure.Server s=GetCurrentServer(iServer);
						int theme=LazyMediaApplication.getInstance().GetSetting().Theme;
						// A server with a section search rule gets a two-entry menu; any other
						// server searches the whole server directly.
						if(s.RuleSearchSection!=null){
							final SubmenuData submenuData=new SubmenuData();
							// Theme 3 selects the dark icon variants.
							submenuData.Add(theme==3?R.drawable.dark_icon_server:R.drawable.icon_server, "Поиск по "+s.name,1);
							submenuData.Add(theme==3?R.drawable.dark_icon_server_dir:R.drawable.icon_server_dir, "Поиск по разделу "+s.name,2);
							ListAdapter m_adapter=new ArrayIconAdapter(getActivity(),submenuData.GetItems(), submenuData.GetIcons()  );
							AlertDialog.Builder menu=new AlertDialog.Builder(getActivity());
							menu.setTitle("Искать "+searchText)
							 .setAdapter(m_adapter, new DialogInterface.OnClickListener() {
							     public void onClick(DialogInterface dialog, int item) {
							    	 // Dispatches on the flag given to Add rather than on the row
							    	 // position, so the order of the entries can change safely.
							    	 switch(submenuData.GetFlag(item)){
							    	 case 1:
							    		 getMainActivity().modeSwitcherListener.OpenSearchInServer(iServer,searchText);
							    		 break;
							    	 case 2:
							    		 Utils.ShowListAdapter(getMainActivity(),false, "Выберите раздел в "+s.name+ " для поиска "+searchText, s.GetFullListSections(getActivity()),0,new ActivityMain.OnDefinitionListener() {
							 				@Override
							 				public void Apply(int position) {
							 					// Maps the position in the full section list back to
							 					// group and section indices, with 0 as the first
							 					// argument.
							 					ServerItem si=s.GetServerInfoByPosition(0, position);
					 		                    getMainActivity().modeSwitcherListener.OpenSearchInSection(iServer,
					 		                    		si.GroupIndex, si.SectionIndex, searchText);
							 				}
							 			});
							    		 break;
							    	 }
							     }
							   }).show();
						}else{
							getMainActivity().modeSwitcherListener.OpenSearchInServer(iServer,searchText);
						}
					}
			    });
				searchResultView.addView(v);
    		}
    	}
	}
	

	private ActivityMain getMainActivity(){
		return (ActivityMain)getActivity();
	}
	private MediaStructure GetMediaStructure(){
		return ((LazyMediaApplication)getMainActivity().getApplicationContext()).GetMediaStructure();
	}
	private MediaStructure.Server GetCurrentServer(int index){
		return GetMediaStructure().Servers[index];
	}
	public void onStop() {

	    super.onStop();
	}

	/**
	 * Shared by every adapter in this fragment; an error is handled exactly like an empty result.
	 */
	MediaListAdapter.OnResultParseListener resultParseListener=new MediaListAdapter.OnResultParseListener() {
		@Override
		public void OnLoad(MediaListAdapter adapter,int iload) {}
		@Override
		public void OnEnd(MediaListAdapter adapter, int loadpos) {}
		@Override
		public void OnError(MediaListAdapter adapter, int loadpos) { 
			OnEmpty(adapter, loadpos); 
		}
		@Override
		public void OnEmpty(MediaListAdapter adapter, int loadpos) {
			// Hides the gallery only when the adapter holds no items, so an error after some items
			// have loaded leaves the row visible.
			final ExtendedGallery g = (ExtendedGallery)listRef.get(adapter.GetTypeServer().ordinal());

			if(g!=null)
				if(adapter.GetAdapterList().size()==0)
					g.setVisibility(View.GONE);
		}
	};	
	/**
	 * Touch down puts the drawer in bezel mode and touch up in fullscreen mode. Returning false
	 * lets the gallery still handle the event.
	 */
	View.OnTouchListener listTouchlistener=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Clears any earlier disallow request, so the parent can still intercept this gesture.
			v.getParent().requestDisallowInterceptTouchEvent(false);
			switch ( event.getAction() ) {
	        case MotionEvent.ACTION_DOWN:{
	        	((ActivityMain)getActivity()).GetDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
				break;
	        }
	        case MotionEvent.ACTION_UP:{
	        	((ActivityMain)getActivity()).GetDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
			break;
	        }
			}
			return false;
		}
	};
	/**
	 * Pops each adapter and cancels its parse task, so a second call finds the stack empty and
	 * does nothing.
	 */
	private void ClearTaskStack(){
		while(!listAdapters.empty()){
			listAdapters.pop().ClearParceTask();
		}
	}
	@Override
	public void onDestroyView() {
		// Restores the drawer's fullscreen mode in case the view goes away between a touch down
		// and up.
		super.onDestroyView();	
		((ActivityMain)getActivity()).GetDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		// Cancels the loads of every adapter built for this view.
		ClearTaskStack();
	}
}
