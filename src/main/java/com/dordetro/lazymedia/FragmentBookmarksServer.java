/*
 * Shows the bookmarks of one profile and content type in a grid, limited to one server when
 * serverID is above -1. Its settings arrive as arguments from newInstance, or from the saved state
 * when the fragment is recreated. onActivityCreated builds a cursor adapter over the bookmarks
 * table; a tap opens either an article list or a single article, and a long press offers removal
 * and then asks the host ActivityBookmarks to rebuild. The adapter's cursor is closed in
 * onDestroyView.
 */
package com.dordetro.lazymedia;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dordetro.mediamodel.MediaConstants;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

public class FragmentBookmarksServer extends Fragment implements View.OnClickListener
{
	/**
	 * The keys "profile_id", "server" and "typecontent" must match those read in onCreate and
	 * written in onSaveInstanceState.
	 */
	public static FragmentBookmarksServer newInstance(long _profileID,int _serverIndex,int _typeContent) {
		FragmentBookmarksServer f = new FragmentBookmarksServer();
		Bundle args = new Bundle();
		args.putLong("profile_id", _profileID);
		args.putInt("server", _serverIndex);
		args.putInt("typecontent", _typeContent);
		f.setArguments(args);
		return f;
	}
	
	GridView gridView;
	long profileID;
	BookmarksSqlCursorAdapter bookmarksSqlCursorAdapter;
	int serverID,typeContent;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes precedence over the arguments; the casts unbox values that
		// onSaveInstanceState stored under the same keys.
		if(savedInstanceState!=null) {
    		profileID = (Long)savedInstanceState.get("profile_id");
    		serverID = (Integer)savedInstanceState.get("server");
    		typeContent = (Integer)savedInstanceState.get("typecontent");
    	}else {
    		Bundle arg = getArguments();
    		profileID = arg.getLong("profile_id");
    		serverID = arg.getInt("server");
    		typeContent = arg.getInt("typecontent");
    	}


	}	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bookmarks, container,false);
		gridView = (GridView)rootView.findViewById(R.id.list);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// gridView is assigned in onCreateView, which runs before this method, so it is not null
		// here.
		gridView.setNumColumns(MediaConstants.NumThumbsBoormarks(getActivity()));
		// The image loader keeps loading during ordinary scrolling and pauses only while the grid
		// is flinging.
		gridView.setOnScrollListener(new PauseOnScrollListener(LazyMediaApplication.getInstance().GetImageLoader(), false, true));
		gridView.setAdapter(GetAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		    	LazyMediaApplication LA = LazyMediaApplication.getInstance();
		        Cursor cursor = ((BookmarksSqlCursorAdapter)parent.getAdapter()).getCursor();
		        cursor.moveToPosition(position);
		        // A positive articles column marks a bookmarked list; its count is passed to
		        // OpenArticlesList, while zero or less opens a single article.
		        if(cursor.getInt(cursor.getColumnIndex("articles"))>0) {
		        	// The stored server column is mapped through GetServerIndex before opening.
		        	LazyMediaApplication.getInstance().OpenArticlesList(FragmentBookmarksServer.this.getActivity(), LA.GetMediaStructure().GetServerIndex(cursor.getInt(cursor.getColumnIndex("server"))), cursor.getString(cursor.getColumnIndex("id_item")), cursor.getInt(cursor.getColumnIndex("type_content")), cursor.getString(cursor.getColumnIndex("title")), cursor.getString(cursor.getColumnIndex("thumb")), cursor.getInt(cursor.getColumnIndex("articles")));
		        }else {
		        	LA.OpenArticle(FragmentBookmarksServer.this.getActivity(), LA.GetMediaStructure().GetServerIndex(cursor.getInt(cursor.getColumnIndex("server"))), cursor.getString(cursor.getColumnIndex("id_item")));
		        }
		      }
		    });
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			 public boolean onItemLongClick(AdapterView<?> parent, View v, int pos,
	                    long id) {
				 
				 // The cursor is positioned before the dialog opens, and Apply later reads that
				 // row's server, profile and id_item columns.
				 final Cursor cursor = ((BookmarksSqlCursorAdapter)parent.getAdapter()).getCursor(); cursor.moveToPosition(pos);
				 Utils.ShowListAdapter(FragmentBookmarksServer.this.getActivity(), false, cursor.getString(cursor.getColumnIndex("title")), new String[]{"Удалить из избранного"}, 0, new ActivityMain.OnDefinitionListener() {
					
					@Override
					public void Apply(int position) {
						DBHelper dbHelper = LazyMediaApplication.getInstance().GetDBHelper();
						switch(position){
						// After deletion, the host activity, which must be an ActivityBookmarks,
						// rebuilds so the grid shows the updated table.
						case 0:dbHelper.DeleteBookmark(cursor.getInt(cursor.getColumnIndex("server")), cursor.getLong(cursor.getColumnIndex("profile")), cursor.getString(cursor.getColumnIndex("id_item")));
								((ActivityBookmarks)FragmentBookmarksServer.this.getActivity()).BuildAdapter();
								break;
						}
					}
				});
				 return true;
			 }
		 });
	}
	public BookmarksSqlCursorAdapter GetAdapter () {
		LazyMediaApplication LA = LazyMediaApplication.getInstance();
		String sql ="";
		// A serverID of -1 or less shows bookmarks from all servers; results are ordered newest
		// first.
		if(serverID>-1) sql = "SELECT * FROM bookmarks WHERE type_content="+typeContent+" AND profile="+profileID+" AND server="+serverID+" ORDER BY date DESC";
		else sql = "SELECT * FROM bookmarks WHERE type_content="+typeContent+" AND profile="+profileID+" ORDER BY date DESC";
		// The adapter takes this cursor; onDestroyView closes it.
		Cursor cursorList = LA.GetDBHelper().database.rawQuery(sql,null);
		return new BookmarksSqlCursorAdapter(getActivity(),cursorList);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter's cursor goes with the grid.
		((BookmarksSqlCursorAdapter)gridView.getAdapter()).getCursor().close();
	}
	@Override
	public void onClick(View v) {
		v.getId();
	}
	/**
	 * Stores the same three values that onCreate reads back.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    savedInstanceState.putLong("profile_id", profileID);
	    savedInstanceState.putInt("server",serverID);
	    savedInstanceState.putInt("typecontent", typeContent);
	}
	
}
