/*
 * Shows the start page as a grid filled from a query on the startpage table for the current
 * profile. Depending on the settings, up to three fixed pseudo-rows (bookmarks, history, profile)
 * are added to the query, with _id values -1, -2 and -3. A click on a pseudo-row opens its screen
 * by id; other rows open a list of lists or a single list according to type_rec. A long click
 * offers create, edit and delete. Each database change, and each result from a launched activity,
 * calls BuildContent, which queries again and rebinds the adapter and listeners.
 */
package com.dordetro.lazymedia;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.dordetro.lib.ServerItem;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaStructure;

public class FragmentStartpage extends SherlockFragment {
	GridView grid;
	public void onSaveInstanceState(Bundle _outState) {
	      super.onSaveInstanceState(_outState);
	 }
	public static FragmentStartpage newInstance(){
		return new FragmentStartpage();
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_startpage, null);
        grid = (GridView)view.findViewById(R.id.grid);
        return view;
    }
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BuildContent();
        ActionBar ab=getSherlockActivity().getSupportActionBar();
        ab.setTitle("LazyMedia");
        ab.setSubtitle("Обзор");
        
	}
	/**
	 * May run many times; each call opens a new cursor and installs listeners that capture that
	 * cursor.
	 */
	public void BuildContent(){
		Setting setting = LazyMediaApplication.getInstance().GetSetting();
    	String sql="";
    	// Each pseudo-row sets order_rec, _id and type_rec to the same negative value; with all
    	// three enabled, ascending order_rec lists profile (-3), history (-2) and bookmark (-1)
    	// ahead of any row whose order_rec is 0 or more.
    	if(setting.MainscreenBookmark)
    		sql="SELECT -1 order_rec,-1 _id,-1 type_rec,'' name,'' data UNION ";
    	if(setting.MainscreenHistory)
    		sql=sql+"SELECT -2 order_rec,-2 _id,-2 type_rec,'' name,'' data UNION ";
    	if(setting.MainscreenProfile)
    		sql=sql+"SELECT -3 order_rec,-3 _id,-3 type_rec,'' name,'' data UNION ";
		// Only rows of the current profile are selected, and the ORDER BY sorts the whole union.
		sql=sql+"SELECT order_rec,_id,type_rec,name,data FROM startpage WHERE profile="+setting.CurrentProfile+" ORDER BY order_rec,type_rec,name,data";
		final Cursor cursor=LazyMediaApplication.getInstance().GetDBHelper().database.rawQuery(sql, null);
		grid.setNumColumns(MediaConstants.NumThumbsStartpage(getActivity()));
		// The cursor of the adapter being replaced is released.
		if (grid.getAdapter()!=null) ((StartpageSqlCursorAdapter)grid.getAdapter()).getCursor().close();
    	StartpageSqlCursorAdapter adapter = new StartpageSqlCursorAdapter(this.getActivity(), cursor, StartpageSqlCursorAdapter.STARTPAGE_MODE_VIEW, null );
    	grid.setAdapter(adapter);
    	grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		    	// Pseudo-rows are recognised by their negative _id; real rows fall through to
		    	// default.
		    	switch((int)id){
		    	case -3:
		    		Intent profileIntent=new Intent(getActivity(),ActivityProfileEdit.class);
		    		profileIntent.putExtra("id", LazyMediaApplication.getInstance().GetSetting().CurrentProfile);
		    		// Request code 100; onActivityResult rebuilds the grid whatever the code or
		    		// result.
		    		startActivityForResult(profileIntent, 100);
		    		break;
				case -2:
					((ActivityMain)getActivity()).OpenHistory();
					break;
				case -1:
					((ActivityMain)getActivity()).OpenBookmark();
					break;
				default:
			    	// Moves the captured cursor to the clicked row to read type_rec, name and
			    	// data.
			    	cursor.moveToPosition(position);
			    	if(cursor.getInt(cursor.getColumnIndex("type_rec"))==MediaConstants.STARTPAGE_TYPEREC_LISTS){
						((ActivityMain)getActivity()).modeSwitcherListener.OpenListOfList(cursor.getString(cursor.getColumnIndex("name")),cursor.getString(cursor.getColumnIndex("data")));
			    	}else{
						((ActivityMain)getActivity()).modeSwitcherListener.OpenList( cursor.getString(cursor.getColumnIndex("data")));
			    	}
		    	}
			}
		});
    	grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v,int position, final long id) {
				final String[] listItem={"Новый","Изменить","Удалить"};
				cursor.moveToPosition(position);
				String title;
				final LazyMediaApplication LNA=LazyMediaApplication.getInstance();
				final int typeRec=cursor.getInt(cursor.getColumnIndex("type_rec"));
				// Only these two record types get the menu; any other type_rec returns false and
				// no menu is shown.
				switch(typeRec){
				case MediaConstants.STARTPAGE_TYPEREC_LISTS:
					title=cursor.getString(cursor.getColumnIndex("name"));
					break;
				case MediaConstants.STARTPAGE_TYPEREC_LIST:
					MediaStructure.SectionFullName sn=LNA.GetMediaStructure().GetNameSection(getActivity(), cursor.getString(cursor.getColumnIndex("data")));
					title=sn.GetServerSection();
					break;
				default:
					return false;
				}
		    	Utils.ShowListAdapter(getActivity(), false,title, listItem, -1, new ActivityMain.OnDefinitionListener() {
					@Override
					public void Apply(int position) {
						switch(position){
						case 0:
							Utils.ShowListAdapter(getActivity(), false,"Новый", new String[]{"Список разделов","Раздел"}, -1, new ActivityMain.OnDefinitionListener() {
								@Override
								public void Apply(int position) {
									// The first choice opens the editor with no id; the second
									// lets the user pick a section and inserts a single-list row
									// directly.
									if(position==0){
										Intent editIntent=new Intent(getActivity(),ActivityStartpageItemEdit.class);
										startActivityForResult(editIntent, 100);
									}else{
										LNA.GetMediaStructure().SelectServerSection(getActivity(), new MediaStructure.OnSelectServerSection() {
											@Override
											public void Apply(ServerItem si) {
												ContentValues cv=new ContentValues();
										    	cv.put("profile", LNA.GetSetting().CurrentProfile);
										    	cv.put("type_rec", MediaConstants.STARTPAGE_TYPEREC_LIST);
										    	// Stores the encoded section id as the row's data,
										    	// the same value the edit path writes.
										    	cv.put("data", Utils.EncodeIDSection(si.ToType()));
										    	LazyMediaApplication.getInstance().GetDBHelper().database.insert("startpage", null, cv);
										    	// Queries again so the new row appears.
										    	BuildContent();
											}
										});
									}
								}
							});
							break;
						case 1://Edit
							if(typeRec==MediaConstants.STARTPAGE_TYPEREC_LISTS){
								Intent editIntent=new Intent(getActivity(),ActivityStartpageItemEdit.class);
								// Passes the row's _id so the editor opens that row; request code
								// 1.
								editIntent.putExtra("id", id);
								startActivityForResult(editIntent, 1);
							}else{
								LNA.GetMediaStructure().SelectServerSection(getActivity(), new MediaStructure.OnSelectServerSection() {
									@Override
									public void Apply(ServerItem si) {
										ContentValues cv=new ContentValues();
								    	cv.put("data", Utils.EncodeIDSection(si.ToType()).toString());
								    	LNA.GetDBHelper().database.update("startpage", cv, "_id=?", new String[]{String.valueOf(id)});
										BuildContent();
									}
								});
							}
							break;
						case 2://Delete
							// Removes the row by its _id, then rebuilds the grid.
							LNA.GetDBHelper().database.execSQL("DELETE FROM startpage WHERE _id="+id);
							BuildContent();
							break;
						}
						
					}
				});
				return true;
			}
		});
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebuilds after any launched activity returns, whatever the request or result code.
		BuildContent();
	}

}
