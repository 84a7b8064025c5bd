/*
 * Lists and edits the start page entries stored in the startpage table for one profile. The
 * profile id comes from the arguments or from saved state. BuildAdapter loads that profile's rows
 * into a cursor-backed adapter in edit mode, and onResume rebuilds it so rows changed in
 * ActivityStartpageItemEdit appear on return. Entries come in two kinds by type_rec: a list of
 * sections, edited in ActivityStartpageItemEdit, or a single section, which is chosen through
 * MediaStructure's section picker and written straight to the table. AddItem and the context menu
 * offer adding, editing, deleting and order reset, and each write is followed by a requery of the
 * shared cursor.
 */
package com.dordetro.lazymedia;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dordetro.lib.ServerItem;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaStructure;

// УПРАВЛЕНИЕ  СТАРТОВОЙ СТРАНИЦОЙ
// ----------------------------------------------------------------------------
public class FragmentProfileStartpage extends SherlockFragment
{
    ListView list;
    /**
     * The current query over this profile's rows. Each BuildAdapter call closes and replaces it,
     * and every write requeries it.
     */
    Cursor cursor;
    StartpageSqlCursorAdapter adapter;
    /**
     * Id of the profile whose rows are shown and to which new rows are tied. It must be set before
     * BuildAdapter runs.
     */
    long curProfile;
    
    /**
     * Only the profile id is passed; all entries are loaded from the database.
     */
    public static FragmentProfileStartpage newInstance(Profile profile) {
        FragmentProfileStartpage f = new FragmentProfileStartpage();
        
        Bundle args = new Bundle();
        args.putLong("profile", profile.id);
        f.setArguments(args);
 
        return f;
    }    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_startpage, container, false);
    }    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The list is looked up on the host activity, so its id must be in that activity's layout.
        list = (ListView) getActivity().findViewById(R.id.list);
        
        if (savedInstanceState != null) {
            curProfile = savedInstanceState.getLong("profile");
        } else {
            Bundle arg  = getArguments();
            curProfile = arg.getLong("profile");
        }
        // BuildAdapter also runs in onResume, which follows this callback, so that second call
        // closes and replaces this cursor.
        BuildAdapter();  
        registerForContextMenu(list);            

        // Линкуем формы
        ((ActivityProfileEdit)  getActivity()).linkFragmentProfileStartpage(this);
        
    }   
    
    public void BuildAdapter(){
        // Sorting falls back to type_rec, then name, whenever order_rec values are equal, as after
        // a reset to 0. The cursor this one replaces is closed first.
        if (cursor != null) cursor.close();
        cursor = LazyMediaApplication.getInstance().GetDBHelper().database.rawQuery("SELECT * FROM startpage WHERE profile=" + curProfile + " ORDER BY order_rec,type_rec,name", null);

        // адаптер
        adapter = new StartpageSqlCursorAdapter(getActivity(), cursor, StartpageSqlCursorAdapter.STARTPAGE_MODE_EDIT, new MediaStructure.OnDatabaseChange(){

                @Override
                public void Apply(int  position) {
                        // The callback gets the position of the changed row. requery refreshes the
                        // data, and then that row's view plays the selection animation.
                        cursor.requery();
                        
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_selected);
                        // When the position is off screen, getViewByPosition returns a new view
                        // that is not attached to the list, so the animation then has no visible
                        // effect.
                        View v = getViewByPosition(position, list);
                        v.startAnimation(anim);           
                }
            
        });
        
        list.setAdapter(adapter);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view,
              int position, long id) {
                // id is the row's _id from the cursor, which EditItem uses to look up type_rec.
                EditItem(id);
          }
        });        
    }
    
    /**
     * Maps an adapter position to a child index by subtracting the first visible position.
     * Example: first visible 5 with 4 children covers positions 5 to 8, so position 7 gives child
     * 2, while position 9 falls outside and gets a freshly built view.
     */
    public View getViewByPosition(int position, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition ) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }    
    
    public void AddItem(){
        Utils.ShowListAdapter(getActivity(),false, "Добавить новый... ",new String []{"Список разделов", "Раздел"}, -1, new ActivityMain.OnDefinitionListener(){
                @Override public void  Apply(int position){
                        // Choice 0 adds a list of sections and any other choice adds a single
                        // section, matching the order of the two labels.
                        if (position == 0)
                            AddItemLists();
                        else
                            AddItemList();
                } 
        });
    }
    
    public void AddItemLists(){
        // Without an "id" extra the edit activity gets only the profile, unlike EditItem, which
        // passes the row id. The table is read again in onResume on return.
        Intent editIntent = new Intent(getActivity(), ActivityStartpageItemEdit.class);
        editIntent.putExtra("profile", curProfile);
        startActivity(editIntent); 
    }
    
    public void AddItemList(){

        LazyMediaApplication.getInstance().GetMediaStructure().SelectServerSection(getActivity(), new MediaStructure.OnSelectServerSection(){
                @Override public void Apply(ServerItem si){
                        
                        // Inserts a LIST row whose data is the encoded id of the picked section,
                        // then requery shows it.
                        ContentValues cv = new ContentValues();
                        cv.put("profile", curProfile);
                        cv.put("type_rec", MediaConstants.STARTPAGE_TYPEREC_LIST);
                        cv.put("data", Utils.EncodeIDSection(si.ToType()));
                        LazyMediaApplication.getInstance().GetDBHelper().database.insert("startpage", null, cv);
                        cursor.requery();
                        
                }
        });        
        
    }
    
    public void EditItem(final long id){

        // An id with no row gives -1 from GetTypeRec, which matches neither case, so nothing
        // happens.
        switch(GetTypeRec(id)){
            case MediaConstants.STARTPAGE_TYPEREC_LISTS:
                Intent editIntent = new Intent(getActivity(), ActivityStartpageItemEdit.class);
                editIntent.putExtra("id", id);
                editIntent.putExtra("profile", curProfile);
                startActivity(editIntent);            
                break;
            case MediaConstants.STARTPAGE_TYPEREC_LIST:
                LazyMediaApplication.getInstance().GetMediaStructure().SelectServerSection(getActivity(), new MediaStructure.OnSelectServerSection(){
                        @Override public void Apply(ServerItem si){
                                
                                ContentValues cv = new ContentValues();
                                // Only the data column is changed; the row keeps its profile, type
                                // and order.
                                cv.put("data", Utils.EncodeIDSection(si.ToType()).toString());
                                LazyMediaApplication.getInstance().GetDBHelper().database.update("startpage", cv,"_id=?", new String[] {String.valueOf(id)});
                                cursor.requery();
                                
                        }
                });                
                break;
        }
        
    }    
    
    /**
     * Returns the row's type_rec, or -1 when no row has that _id. The cursor is closed before
     * returning on both paths.
     */
    public int GetTypeRec(long id){
        int result = -1;
        
        Cursor c = LazyMediaApplication.getInstance().GetDBHelper().database.rawQuery("SELECT type_rec FROM startpage WHERE _id=" + id, null);
        
        if (c.moveToFirst()){
            result = c.getInt(0);
        }
        c.close();
        return result;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.setHeaderTitle("Операции с элементами стартовой страницы...");
        // Item ids 0 to 4 are the keys that onContextItemSelected switches on, so the two lists
        // must stay in step.
        menu.add(0, 0, 0, "Новый список разделов");
        menu.add(0, 1, 0, "Новый раздел");
        menu.add(0, 2, 0, "Изменить");
        menu.add(0, 3, 0, "Удалить");
        menu.add(0, 4, 0, "Сбросить порядок");
    }    
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 0:
                AddItemLists();
                break;
            case 1:
                AddItemList();
                break;                
            case 2:
                // info.id is the _id of the row that was long-pressed.
                EditItem(info.id);
            break;
            case 3:
                LazyMediaApplication.getInstance().GetDBHelper().database.execSQL("DELETE FROM startpage WHERE _id=" + info.id);
                cursor.requery();
            break;
            case 4:
                // Affects every row of this profile at once, not only the pressed one.
                LazyMediaApplication.getInstance().GetDBHelper().database.execSQL("UPDATE startpage SET order_rec=0 WHERE profile=" + curProfile);
                cursor.requery();
            break;                
        }
        // Returns true for every item, which marks the selection as handled.
        return true;
    }   
    
    @Override
    public void onResume(){
        super.onResume();
        
        // Rebuilding here replaces the cursor and adapter, so rows added or changed in
        // ActivityStartpageItemEdit appear when the user comes back.
        BuildAdapter();   
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the profile id is saved, because the rows are read again from the database.
        savedInstanceState.putLong("profile", curProfile);
    }    
}
