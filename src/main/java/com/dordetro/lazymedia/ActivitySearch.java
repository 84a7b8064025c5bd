/*
 * Builds a search screen that hands a phrase and its scope back to the caller. Server, group and
 * section indices come from the extras or from saved state; the text comes from saved state, a
 * "text" extra or, when the setting allows, the last search. Radio options for searching a server
 * or a section appear only when that server defines the matching rule. The search button stores
 * the key in history and returns mode, indices and text through setResult. Three pages show word
 * clouds by usage, by date and from configured tags; a tap replaces the text, or appends the word
 * on the tags page.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dordetro.lib.Clouds;
import com.dordetro.mediamodel.MediaStructure;

public class ActivitySearch extends SherlockFragmentActivity implements ActionBarSherlock.OnCreateOptionsMenuListener, View.OnClickListener {

	/**
	 * Static so the static PageFragment click handlers can write into it; each onCreate assigns
	 * the current view.
	 */
	static EditText search_text;
	int groupIndex;
	int sectionIndex;
	int serverIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		LazyMediaApplication.getInstance().GetSetting().SetCurrentTheme(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search);
		
		Bundle extras = getIntent().getExtras();
		serverIndex = extras.getInt("server");
		groupIndex = extras.getInt("group");
		sectionIndex = extras.getInt("section");
		
		search_text = (EditText) findViewById(R.id.search_text);	
		
		search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			                
		     public boolean onEditorAction(TextView v, int actionId,
		             KeyEvent event) {
		          boolean handled = false;
		          // The keyboard's search action clicks the search button, so both reach the same
		          // onClick path.
		          if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		                findViewById(R.id.search).performClick();
		                handled = true;
		          }
		          return handled;
		     }           
		});		
		
		LazyMediaApplication LA = LazyMediaApplication.getInstance();

		// Saved state wins over the extras, and the saved text replaces any prefill.
		if(savedInstanceState != null){
			
			serverIndex = savedInstanceState.getInt("server");
			groupIndex = savedInstanceState.getInt("group");
			sectionIndex = savedInstanceState.getInt("section");
			
			search_text.setText(savedInstanceState.getString("search_text"));
		}else{
			if(getIntent().hasExtra("text")){
				search_text.setText(extras.getString("text"));
			}else{
				if(LA.GetSetting().SearchAddLast)
					search_text.setText(LA.GetDBHelper().GetLastSearch(Long.valueOf(LA.GetSetting().CurrentProfile)));
			}
		}
		// Puts the cursor after the last character.
		search_text.setSelection(search_text.getText().toString().length());
		
		// A negative serverIndex leaves both scope options as the layout defines them.
		if(serverIndex >= 0){
			
			MediaStructure.Server server = ((LazyMediaApplication)getApplicationContext()).GetMediaStructure().Servers[serverIndex]; 
		
			if(server.RuleSearch != null){
				RadioButton rb = (RadioButton) findViewById(R.id.option_server);
				rb.setVisibility(View.VISIBLE);
				rb.setText("По сервису " + server.name);
				rb.setChecked(true);				
			}
			
			// Checked after the server option, so in the radio group the section option ends up
			// checked when both apply.
			if(sectionIndex >= 0 && server.RuleSearchSection != null){
				MediaStructure.Section section = server.GroupSections[groupIndex].Sections[sectionIndex];
				
				RadioButton rbs = (RadioButton) findViewById(R.id.option_section);
				rbs.setVisibility(View.VISIBLE);
				rbs.setText("По разделу " + server.name + "/" + getResources().getString(section.Section));
				rbs.setChecked(true);				
			}
		}
		
		getSupportActionBar().setTitle("Поиск");

		findViewById(R.id.search).setOnClickListener(this);
		
		//pages
		
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new SearchPagerAdapter());

        // The screen opens on page index 1, the history by date.
        viewPager.setCurrentItem(1);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.search, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean b = true;
		switch (item.getItemId()) {
		case R.id.im_delete:
			((EditText) findViewById(R.id.search_text)).setText("");
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("server", serverIndex);
		outState.putInt("group", groupIndex);
		outState.putInt("section", sectionIndex);
		
		// The text is read from the view, so it is saved as currently shown.
		outState.putString("search_text", ((EditText) findViewById(R.id.search_text)).getText().toString());
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search:
				
			// Trimmed, so a phrase of spaces only is rejected.
			String key = ((EditText) findViewById(R.id.search_text)).getText().toString().trim();
			if(key.equals("")){
				Utils.ShowToast("Не определена поисковая фраза", this);
			}else{				
				LazyMediaApplication LA = LazyMediaApplication.getInstance(); 
				LA.GetDBHelper().AddSearchKey(LA.GetSetting().CurrentProfile, key);
				//set result
				
				Intent intent = new Intent();
				RadioGroup rg = (RadioGroup) findViewById(R.id.option); 
				// mode is the position of the checked button among the group's children, so it
				// follows the layout order; with nothing checked, the lookup gets no view and
				// indexOfChild gives -1.
				intent.putExtra("mode", rg.indexOfChild(findViewById(rg.getCheckedRadioButtonId())));
				intent.putExtra("server", serverIndex);
				intent.putExtra("group", groupIndex);
				intent.putExtra("section", sectionIndex);				
				intent.putExtra("text", key);				
				setResult(RESULT_OK, intent);
				
				finish();
			}
			break;
		}
		
	}
	
    public class SearchPagerAdapter extends FragmentPagerAdapter
    {
        final int PAGE_COUNT = 3;

        public SearchPagerAdapter()
        {
            super(getSupportFragmentManager());
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            String title = "";
            switch (position)
            {
				case 0:
					title = "ПО ЧАСТОТЕ ИСПОЛЬЗОВАНИЯ";
					break;
				case 1:
					title = "ПО ДАТЕ";
					break;
				case 2:
					title = "СЛОВАРЬ";
					break;
            }
            return title;
        }


        @Override
        public int getCount()
        {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Pages become 1, 2 and 3 for PageFragment; only the third, the tags page, appends
            // words on tap.
            return PageFragment.create(position + 1, position == 2 ? true : false);
        }
    }	

    public static class PageFragment extends Fragment
    {
        int mPage;
        Context ctx;
        boolean flagAdd;
        /**
         * Caps the history rows read and the total that the default words pad up to.
         */
        final int SHOW_CLOUD_ITEMS = 40;
        
        public static PageFragment create(int page, boolean flagAdd)
        {
            Bundle args = new Bundle();
            args.putInt("page", page);
            args.putBoolean("flag_add", flagAdd);
            PageFragment fragment = new PageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            mPage = getArguments().getInt("page");
            flagAdd = getArguments().getBoolean("flag_add");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
        {
        	View view = inflater.inflate(R.layout.search_cloud, container, false);
        	
        	switch(mPage){
        	case 1:
        		BuildCloudHistory(view, false);
        		break;
        	case 2:
        		BuildCloudHistory(view, true);
        		break;
        	case 3:
        		BuildCloudTags(view);
        		break;
        	}
        	
            return view;
        }
        
        //TAGS
        private void BuildCloudTags(View view){
        	
        	Clouds cloud = (Clouds) view.findViewById(R.id.cloud);

        	// Tags come from a comma-separated setting; Java's split drops trailing empties, so
        	// "a,b," gives two items.
        	String[] arrayTags = LazyMediaApplication.getInstance().GetSetting().SearchTags.split(",");
        	boolean fontColor = true;
        	
        	for(String item: arrayTags){
        		cloud.addView(CreateItemCloud(item, fontColor));
        		// Alternates between the two item layouts so neighbouring words differ.
        		if(fontColor) fontColor = false; else fontColor = true;
        	}
        }
        
        //HISTORY
        private void BuildCloudHistory(View view, boolean modeTime){
        
        	Clouds cloud = (Clouds) view.findViewById(R.id.cloud);

        	String sql;
        	boolean fontColor = true;
        	// Page 2 passes true and lists the newest keys; page 1 orders by the used count, then
        	// by date.
        	if(modeTime)
        		sql = "SELECT key FROM search ORDER BY date DESC LIMIT " + SHOW_CLOUD_ITEMS;
        	else
        		sql = "SELECT key FROM search ORDER BY used DESC, date DESC LIMIT " + SHOW_CLOUD_ITEMS;
        	
        	LazyMediaApplication LA = LazyMediaApplication.getInstance();
        	SQLiteDatabase db = LA.GetDBHelper().database;
        	Cursor cur = db.rawQuery(sql, null);
        	
        	cur.moveToFirst();

    		for(int i =0;i<cur.getCount();i++){
				cur.moveToPosition (i);
        		cloud.addView(CreateItemCloud(cur.getString(0), fontColor));
        		if(fontColor) fontColor = false; else fontColor = true;
        	}
    		      	
        	// Default words come from a comma-separated string resource.
        	String[] arrayTags = getResources().getString(R.string.searchDefault).split(",");
        	//добивка до SHOW_CLOUD_ITEMS по дефолту в зависимости от проявления активности пользователя
        	int j = 0;
        	// Defaults pad the cloud while i stays below 40 and defaults remain. For
        	// example, 35 history rows and 10 defaults add 5 defaults, for 40 items.
        	for(int i =cur.getCount(); i< SHOW_CLOUD_ITEMS && j < arrayTags.length;i++){
        		cloud.addView(CreateItemCloud(arrayTags[j++], fontColor));
        		if(fontColor) fontColor = false; else fontColor = true;
        	}
    		      	
        	// Closed only after the padding loop, which still reads getCount.
        	cur.close();
        }        
        
        public TextView CreateItemCloud(String name, boolean fontColor){
        	
	        LayoutInflater ltInflater = getActivity().getLayoutInflater();
	        TextView view;
	        
	        if(fontColor)
	        	view = (TextView) ltInflater.inflate(R.layout.search_cloud_item_1, null, false);
	        else
	        	view = (TextView) ltInflater.inflate(R.layout.search_cloud_item_2, null, false);	        
	        
	        view.setText(name);
	        view.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v;
					// On the tags page a word is appended after a space, so "cat" plus a tap on
					// "dog" gives "cat dog"; the other pages replace the text.
					if(flagAdd)
						search_text.append(" " + tv.getText().toString());
					else
						search_text.setText(tv.getText().toString());
				}
				
			});
        	return view;
        }
    }    
}
