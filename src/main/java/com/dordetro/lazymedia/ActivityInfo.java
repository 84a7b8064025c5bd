/*
 * Shows a two-page swipeable info screen: an about page with a forum link and a developer-email
 * button, and a what's-new page. The pager position is passed to InfoFragment as its "page"
 * argument, and the PAGE_ABOUT and PAGE_WHATNEW constants double as positions and as the cases
 * choosing each layout. An optional "page" intent extra selects the starting page.
 */
package com.dordetro.lazymedia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class ActivityInfo extends SherlockFragmentActivity implements View.OnClickListener {	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// The theme is set before super.onCreate so the layout is created with it.
		LazyMediaApplication.getInstance().GetSetting().SetCurrentTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		
		ViewPager pager = (ViewPager)findViewById(R.id.pager);
		InfoPagerAdapter pagerAdapter = new InfoPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		
		Intent intent = getIntent();
		// Without the extra the pager stays at position 0, the about page.
		if (intent.hasExtra("page")){
			pager.setCurrentItem(intent.getIntExtra("page", PAGE_WHATNEW));
		}
		
		getSupportActionBar().setHomeButtonEnabled(true);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.info, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean r;		
		switch (item.getItemId()) {
		// The home button and the close menu item both just finish the activity.
		case android.R.id.home:
		case R.id.im_close:
			finish();			
	    	r = true;    	
			break;
		default:
			r = super.onOptionsItemSelected(item);
			break;
		}
		return r;
	}
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	/**
	 * These values are pager positions, since getItem passes its position straight to
	 * InfoFragment.newInstance.
	 */
	public static final int PAGE_ABOUT = 0;
	public static final int PAGE_WHATNEW = 1;
	
	private class InfoPagerAdapter extends FragmentPagerAdapter {
		public InfoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return  InfoFragment.newInstance(position);
		}
		@Override
		public int getCount() {
			// Two pages, matching the two page constants.
			return 2;
		}
	}	
	
    public static class InfoFragment extends Fragment {
        /**
         * The page is stored in the fragment arguments rather than a field, because the framework
         * keeps arguments when it re-creates the fragment.
         */
        static InfoFragment newInstance(int page) {
        	InfoFragment pageFragment = new InfoFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("page", page);
            pageFragment.setArguments(arguments);
            return pageFragment;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The fragment instance is kept across configuration changes instead of being rebuilt.
            setRetainInstance(true);
            View rootView = null;
            // Any page value other than the two constants leaves rootView null.
            switch (getArguments().getInt("page")) {
                case PAGE_ABOUT:
                    rootView = inflater.inflate(R.layout.activity_info_about, container, false);
                
                    rootView.findViewById(R.id.pda4).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://4pda.ru/forum/index.php?showtopic=498766")));							
						}                	                	
                    });
                    rootView.findViewById(R.id.email).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {							
							// The send intent carries the recipient in EXTRA_EMAIL and is wrapped
							// in a chooser, so the user picks the app that sends it.
							Intent mailer = new Intent(Intent.ACTION_SEND);
							mailer.setType("plain/text");
							mailer.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});							
							startActivity(Intent.createChooser(mailer, "Отправить письмо разработчику..."));
						}                	                	
                    });                    
                    break;
                case PAGE_WHATNEW:
                    rootView = inflater.inflate(R.layout.activity_info_whatnew, container, false);
                    break;
            }
            
            return rootView;
        }    
    }
}
