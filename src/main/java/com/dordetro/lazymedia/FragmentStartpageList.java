/*
 * Builds a start page that stacks one horizontal gallery per coded section from the "list"
 * argument, each under a header button that opens the full list. newInstance stores the name and
 * the section codes as arguments, and onCreateView reads them back, sets the action bar and finds
 * rootContent. onActivityCreated then runs BuildContent, which needs both of those fields, so the
 * order of the two callbacks matters. BuildContent decodes, sorts and filters the codes and hands
 * each adapter to BuildServerContent, which pushes it onto listAdapters and records its gallery in
 * listRef so resultParseListener can hide galleries that end up empty. onDestroyView restores the
 * drawer's touch mode and pops every adapter, clearing its parse task.
 */
package com.dordetro.lazymedia;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.dordetro.lib.ExtendedGallery;
import com.dordetro.lib.ServerItem;
import com.dordetro.mediamodel.MediaArticlePreview;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaListAdapter;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

import net.simonvt.menudrawer.MenuDrawer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Stack;

public class FragmentStartpageList extends SherlockFragment {
	/**
	 * Emptied by BuildContent, then given one inflated item view per visible section by
	 * BuildServerContent.
	 */
	LinearLayout rootContent;
	/**
	 * Maps an adapter's index in listAdapters to its ExtendedGallery; resultParseListener reads it
	 * to find the gallery to hide.
	 */
	HashMap <Integer, Object> listRef=new HashMap <Integer, Object>();
	Stack<MediaListAdapter> listAdapters=new Stack<MediaListAdapter>();
	LazyMediaApplication LA;
	String listSections;
	/**
	 * Integer half of NumThumbsHorizontal, for example 5 thumbs give 2.
	 */
	int middlePos;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * The "list" argument carries section codes separated by '|', which BuildContent splits;
	 * "name" becomes the action bar subtitle.
	 */
	public static FragmentStartpageList newInstance(String _name, String _listSections) {
		FragmentStartpageList f = new FragmentStartpageList();

		Bundle args = new Bundle();
		args.putString("list", _listSections);
		args.putString("name", _name);
		f.setArguments(args);

		return f;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, 
            ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_listoflists, null);
		rootContent=(LinearLayout)view.findViewById(R.id.content);
		
		Bundle arg=this.getArguments();
		listSections=arg.getString("list"); 
		ActionBar bar=getSherlockActivity().getSupportActionBar();
		bar.setTitle("\u041e\u0431\u0437\u043e\u0440");
		bar.setSubtitle(arg.getString("name"));
		LA=LazyMediaApplication.getInstance();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	  super.onActivityCreated(savedInstanceState);
	  middlePos=MediaConstants.NumThumbsHorizontal(getActivity())/2;
	  BuildContent();
	}
	
	View.OnTouchListener listTouchlistener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Lets the parent intercept touches again, so the gallery does not keep them to
			// itself.
			v.getParent().requestDisallowInterceptTouchEvent (false);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((ActivityMain)getActivity()).GetDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				((ActivityMain)getActivity()).GetDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
				break;
			}
			// Returning false lets the gallery process the touch as well. This listener only
			// switches the drawer's touch mode, bezel on press and fullscreen on release.
			return false;
		}
	};
	
	MediaListAdapter.OnResultParseListener resultParseListener= new MediaListAdapter.OnResultParseListener() {
		@Override
		public void OnError(MediaListAdapter adapter, int nPage) {
			// If the adapter is no longer in the stack, indexOf gives -1 and get returns null, so
			// the check skips it. A gallery is hidden only when its adapter holds no items, so a
			// failed later page leaves earlier items on screen.
			ExtendedGallery curGallery=(ExtendedGallery)listRef.get(listAdapters.indexOf(adapter));
			if (curGallery!=null && adapter.GetAdapterList().size()==0) curGallery.setVisibility(View.GONE);
		}

		@Override
		public void OnEmpty(MediaListAdapter adapter, int nPage) {
			// An empty result is handled exactly like an error.
			OnError(adapter, nPage);
		}

		@Override
		public void OnLoad(MediaListAdapter adapter, int nPage) {
		}

		@Override
		public void OnEnd(MediaListAdapter adapter, int nPage) {
		}
	};	
	
	public void BuildServerContent(final ServerItem si, int codedID, MediaListAdapter adapter){
		
		// Pushed before indexOf is read, so the key below is this adapter's own position.
		listAdapters.push(adapter);
		View itemView=getActivity().getLayoutInflater().inflate(R.layout.fragment_listoflists_item, null);
		final ExtendedGallery gallery=(ExtendedGallery)itemView.findViewById(R.id.gallery);
		// Keyed by the adapter's place in listAdapters, so two sections of one server keep their own
		// galleries.
		listRef.put(listAdapters.indexOf(adapter), gallery);
		gallery.setAdapter(adapter);
		gallery.setOnTouchListener(listTouchlistener);
		// The server index stored here is read back as parent.getTag() by the click handler.
		gallery.setTag(si.ServerIndexOrType);
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MediaArticlePreview curItem=(MediaArticlePreview) parent.getAdapter().getItem(position);
				// A preview with articles above zero opens a list of its articles; otherwise the
				// single article opens.
				if (curItem.articles>0){
					MediaTypes.TypeContent typeContent=LazyMediaApplication.getInstance().GetMediaStructure().Servers[si.ServerIndexOrType].GroupSections[si.GroupIndex].typeContent;
					LA.OpenArticlesList(getActivity(), (Integer)parent.getTag(), curItem.id, typeContent.ordinal(), curItem.title, curItem.thumb_url, curItem.articles);
				}
				else{
					LA.OpenArticle(getActivity(), (Integer)parent.getTag(), curItem.id);					
				}
			}
		});
		
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				MediaArticlePreview curItem=(MediaArticlePreview) parent.getAdapter().getItem(position);
				// Splits the title on runs of dashes, brackets, parentheses, slashes, backslashes,
				// pipes and double quotes, with the spaces around them. For example, "Name (2012)
				// - Extra" gives "Name", "2012" and "Extra", because ") - " is one run.
				final String[] items=curItem.title.split("(\\s*(\\-|\\[|\\]|\\(|\\)|\\\\|/|\\||\")\\s*)+");
				// The part the user picks becomes the search text passed to ActivitySearch.
				Utils.ShowListAdapter(getActivity(), false, "\u0418\u0441\u043a\u0430\u0442\u044c ...", items, 0, new ActivityMain.OnDefinitionListener() {
					@Override
					public void Apply(int position) {
						Intent intent=new Intent(getActivity(), ActivitySearch.class);
						intent.putExtra("server", si.ServerIndexOrType);
						intent.putExtra("group", si.GroupIndex);
						intent.putExtra("section", si.SectionIndex);
						intent.putExtra("text", items[position]);
						getActivity().startActivityForResult(intent, ActivityMain.REQUEST_SEARCH);
					}
				});
				// The long press is reported as not consumed.
				return false;
			}
		});
		
		Button nameSection=(Button)itemView.findViewById(R.id.nameSection);
		// Holds the coded section ID, not an index. onClick decodes it again with DecodeIDSection.
		nameSection.setTag(codedID);
		MediaStructure.SectionFullName sfn=LA.GetMediaStructure().GetNameSection(getActivity(), si);
		nameSection.setText(sfn.GetServerSection());
		nameSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decodes the code stored in the tag and applies ToIndex, as BuildContent does,
				// before its indices are used.
				ServerItem si=Utils.DecodeIDSection((Integer)v.getTag());
				si.ToIndex(); 
				((ActivityMain)getActivity()).modeSwitcherListener.OpenList(si.ServerIndexOrType, si.GroupIndex, si.SectionIndex);
            }
		});
		rootContent.addView(itemView);
	}
	
	/**
	 * Rebuilds every row from listSections. It can run again because the old rows are removed
	 * first.
	 */
	public void BuildContent() {
		LazyMediaApplication LA=LazyMediaApplication.getInstance();
		MediaStructure ms=LA.GetMediaStructure();

		// Without this, a second build would show every section twice.
		rootContent.removeAllViewsInLayout();
		
		// Five-character codes get a leading zero so the string sort orders them like numbers. For
		// example, "90101" and "100101" sort as "090101" before "100101", where unpadded strings
		// would put "100101" first.
		String[] codedSections = listSections.split("\\|");
		for (int i = 0; i < codedSections.length; i++) {
			if (codedSections[i].length() == 5) codedSections[i] = "0" + codedSections[i]; 
		}
		
		Arrays.sort(codedSections);
		for (int i = 0; i < codedSections.length; i++) {
			// Skips blank entries, such as the one between two adjacent '|' characters.
			if (!codedSections[i].trim().equals("")){
				try{
					// The zero added above does not change the parsed number, so the code given to
					// DecodeIDSection is the same as before padding.
					ServerItem si=Utils.DecodeIDSection(Integer.parseInt(codedSections[i]));
					si.ToIndex();
					MediaStructure.Server s=ms.Servers[si.ServerIndexOrType];
					String URL=s.GetListUrl(getActivity(), s.GroupSections[si.GroupIndex].Sections[si.SectionIndex], 0, -1, -1);
					// Sections of servers that ActivityMain reports as hidden get no row.
					if (((ActivityMain)getActivity()).ServerIsVisible(si.ServerIndexOrType)){
						MediaListAdapter adapter=ms.GetListAdapter(s.typeServer,
								getActivity(), false, false, URL, MediaTypes.TypePreviewLayout.horizontal_list, null, -1, false, resultParseListener); 
						BuildServerContent(si, Integer.parseInt(codedSections[i]), adapter);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Afterwards listAdapters is empty, so later parse callbacks find no gallery and do nothing.
	 */
	private void ClearTaskStack(){
		while (!listAdapters.empty()){
			listAdapters.pop().ClearParceTask();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ActivityMain)getActivity()).GetDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		ClearTaskStack();
	}
	
}
