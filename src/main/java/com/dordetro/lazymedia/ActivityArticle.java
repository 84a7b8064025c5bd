/*
 * Shows one media article from a server: onCreate reads a server index and article id from the
 * intent extras, gets the article from the shared media structure and parses it. On a successful
 * parse it adds one action-bar tab per section that has content and binds a ViewPager whose
 * adapter reads its page count and page kinds from those tabs. Tabs and pager follow each other: a
 * swipe selects the tab, and a tab click moves the pager. The article sits in a static field that
 * the nested static fragments read, so onCreate sets it before any fragment is built. The options
 * menu shares or opens the article URL and toggles a bookmark stored per server type, profile and
 * id.
 */
package com.dordetro.lazymedia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dordetro.lib.KinopoiskParcer;
import com.dordetro.mediamodel.MediaArticle;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaElement;
import com.dordetro.mediamodel.MediaElementsAdapter;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

import java.util.ArrayList;

public class ActivityArticle extends SherlockFragmentActivity implements ActionBar.TabListener {
	/**
	 * Tag values stored on each tab. ContentArticleAdapter.getItem turns them into page fragments,
	 * and ListContentFragment maps values 2 to 6 to the article list of the same kind.
	 */
	public static final int PAGE_DESCRIPTION=1;
    public static final int PAGE_VIDEO=2;
    public static final int PAGE_AUDIO=3;
    public static final int PAGE_TEXT=4;
    public static final int PAGE_APP=5;
    public static final int PAGE_FILES=6;
    public static final int PAGE_PHOTOS=7;
    public static final int PAGE_REVIEW=8;
	
	String id;
	int serverIndex;
	/**
	 * Static so the static fragment classes can read it without a reference to the activity. Each
	 * onCreate replaces it, so fragments show the most recently opened article.
	 */
	static MediaArticle article;
	
	ContentArticleAdapter contentArticleAdapter;
	ViewPager mViewPager;
	/**
	 * Tab index to select once tabs exist. It is 0 on the first load, and onConfigurationChanged
	 * saves the current index here before it rebuilds tabs.
	 */
	int selectedTab;
	/**
	 * Holds this activity, so every tab built here sends its clicks to onTabSelected.
	 */
	ActionBar.TabListener tabListener;
	
	LinearLayout adView;
	
	/**
	 * Set in onCreateOptionsMenu. The bookmark handlers use it to show the opposite bookmark item,
	 * so they need the menu to exist first.
	 */
	Menu currentMenu;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		// The theme is applied before super.onCreate so that views inflated later use it.
		// requestWindowFeature must also run before setContentView.
		LazyMediaApplication LA=LazyMediaApplication.getInstance();
        LA.GetSetting().SetCurrentTheme(this);		
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
                
        setContentView(R.layout.activity_article);
    	
        Bundle extras = getIntent().getExtras();
        // Index into MediaStructure.Servers. It also picks the server type and URLs used for
        // history, bookmarks and sharing.
        serverIndex = extras.getInt("server");
        id = extras.getString("id");
        selectedTab=0;
        
        contentArticleAdapter=new ContentArticleAdapter(getSupportFragmentManager());
    	        
        // The loading message stays up, with the action bar in standard mode and no tabs, until
        // the parse result replaces it.
        ShowLoading();
        
        tabListener=this;
        
		article = LA.GetMediaStructure().GetArticle(this, serverIndex, id);        
		
        // Only PARSE_OK builds tabs. The error and no-content results leave the action bar without
        // tabs, and onConfigurationChanged checks for that.
        article.Parse(new MediaArticle.OnLoadArticle() {
		public void AfterParce(Integer result) {
				
				switch (result){
				case MediaConstants.PARSE_OK:
                    //Create tab's
                    
                    BuildTab("ОПИСАНИЕ", PAGE_DESCRIPTION);
                    // The description tab is always first, and each other tab is added only when
                    // its section has content. Positions therefore differ between articles. For
                    // example, an article with videos and photos only has tags 1, 2 and 7 at
                    // positions 0, 1 and 2, so the adapter reads each position's tag.
                    if(!article.Videos.IsEmpty())BuildTab("ВИДЕО", PAGE_VIDEO);
                    if(!article.Audio.IsEmpty())BuildTab("АУДИО",PAGE_AUDIO);
                    if(!article.Text.IsEmpty())BuildTab("ТЕКСТ", PAGE_TEXT);
                    if(!article.Application.IsEmpty())BuildTab("ПРИЛОЖЕНИЯ", PAGE_APP);
                    if(!article.Files.IsEmpty())BuildTab("ФАЙЛЫ", PAGE_FILES);
                    // Reviews depend on the adapter being present rather than on a list being
                    // empty. The gallery tab is added last, which the check in
                    // onConfigurationChanged depends on.
                    if(article.reviewAdapter!=null)BuildTab("ОТЗЫВЫ", PAGE_REVIEW);
                    if(!article.Photos.IsEmpty())BuildTab("ГАЛЕРЕЯ",PAGE_PHOTOS);
                    
                    // Set up the ViewPager with the sections adapter.
                    mViewPager = (ViewPager) findViewById(R.id.pager);
                    // The adapter is set only after all tabs are added, because getCount returns
                    // the tab count.
                    mViewPager.setAdapter(contentArticleAdapter);
                    
                    mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            // Selecting the tab calls onTabSelected, which sets the pager to this
                            // same position.
                            getSupportActionBar().setSelectedNavigationItem(position);
                        }
                    });
                    
        			// Switching to tab navigation mode here shows the tabs only once the data is
        			// ready. The saved selectedTab is then applied.
        			ClearMessage();
        			getSupportActionBar().setSelectedNavigationItem(selectedTab);
        			// Because getItemPosition returns POSITION_NONE, this recreates every page
        			// from the current tabs.
        			contentArticleAdapter.notifyDataSetChanged();
                    		                    		
        			getSupportActionBar().setSubtitle(article.title);
        			//Add to history
        			LazyMediaApplication LA = LazyMediaApplication.getInstance();
        			// The visit is recorded under the server type's ordinal, the current profile
        			// and the id, with title and thumbnail kept for display.
        			LA.GetDBHelper().AddToHistory(LA.GetMediaStructure().Servers[serverIndex].typeServer.ordinal(), LA.GetSetting().CurrentProfile, id, article.title, article.thumb_url,0);
                    
                    break;
                case MediaConstants.PARSE_ERROR:
                    ShowError();
                    break;
                case MediaConstants.PARSE_NOCONTENT:
                    ShowNoContent();
                    break;
				}
						}
				});

		
		// These run after Parse returns. The title shows the server name, and the article title
		// appears as subtitle only in the success branch.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBar bar=getSupportActionBar();
		MediaStructure ms=LazyMediaApplication.getInstance().GetMediaStructure();
		bar.setTitle(ms.Servers[serverIndex].name);
		
		// Hides the indeterminate spinner requested above. ListContentFragment turns it on and off
		// around folder loads.
		setSupportProgressBarIndeterminateVisibility(false);		
		
		//AD BANNER
        if (!LazyMediaApplication.getInstance().isAdFree(false)) {
        	LinearLayout adBanner=(LinearLayout) findViewById(R.id.adBanner);
			adBanner.setVisibility(View.VISIBLE);
			adBanner.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					com.dordetro.lazymedia.Utils.OpenInMarket(getApplicationContext(), "com.dordetro.lazyiptv");
					
				}
			});
		}
        
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		getSupportMenuInflater().inflate(R.menu.article, menu);
		currentMenu=menu;
		LazyMediaApplication LA = LazyMediaApplication.getInstance();
		// Exactly one of the two bookmark items is made visible, chosen by this database lookup.
		// The handlers later swap them.
		boolean isBookmark=LA.GetDBHelper().IsBookmark(LA.GetSetting().CurrentProfile, LA.GetMediaStructure().Servers[serverIndex].typeServer.ordinal(), id);
		if(isBookmark) {
			menu.findItem(R.id.im_bookmark_on).setVisible(true);
		}
		else {
			menu.findItem(R.id.im_bookmark_off).setVisible(true);
		}	
		return super.onCreateOptionsMenu(menu);
	}

	
	/**
	 * typeContent is a MediaTypes.TypeContent ordinal: either the article's own type or the
	 * position picked from the list. After saving, the clicked add item is hidden and the remove
	 * item shown, which needs currentMenu to be set.
	 */
	public void AddBookmark(MenuItem item,int typeContent) {
		LazyMediaApplication LA = LazyMediaApplication.getInstance();
		LA.GetDBHelper().SetBookmark(LA.GetMediaStructure().Servers[serverIndex].typeServer.ordinal(),
				LA.GetSetting().CurrentProfile,
				id,
				article.title,
				article.thumb_url,
				typeContent,
				0);
		item.setVisible(false);
		currentMenu.findItem(R.id.im_bookmark_on).setVisible(true);
		Utils.ShowToast("Добавлено в избранное",this);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean rc=true;
 	    switch (item.getItemId()) {
 	    	case R.id.im_share:
 	    		// Sharing and the browser item both use the server's URL for this article id.
 	    		Utils.ShareIt(this, "Поделится ссылкой", article.title, LazyMediaApplication.getInstance().GetMediaStructure().Servers[serverIndex].GetArticleUrl(id));
        	break;
 	       case android.R.id.home:
        	   // Home closes this screen.
        	   finish();
        	   break;
 	       case R.id.im_openurl:
 	    	   Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(LazyMediaApplication.getInstance().GetMediaStructure().Servers[serverIndex].GetArticleUrl(id)));
 	    	   startActivity(browse);
 	    	   break;
 	       case R.id.im_bookmark_on:
 	    	    LazyMediaApplication LA = LazyMediaApplication.getInstance();
 	    	    // Deletes by server type, profile and id, the same key IsBookmark checks, and then
 	    	    // swaps the menu items back.
 	    	    LA.GetDBHelper().DeleteBookmark( LA.GetMediaStructure().Servers[serverIndex].typeServer.ordinal(),
						LA.GetSetting().CurrentProfile,
						id);
 	    	    item.setVisible(false);
 	    	    currentMenu.findItem(R.id.im_bookmark_off).setVisible(true);
 	    	    Utils.ShowToast("Удалено из избранного",this);
 	    	   	break;
 	      case R.id.im_bookmark_off:
 	    	  // If the article's type is unknown, the user picks one. The picked list position is
 	    	  // passed on directly as the type value.
 	    	  if(article.typeContent==MediaTypes.TypeContent.unknow) {
 	    		 String[] types= MediaTypes.GetStringListTypeContent(this);
 	    		 Utils.ShowListAdapter(this, false, "Сохранять в избранном как...", types, 0, new ActivityMain.OnDefinitionListener() {							
 							public void Apply(int pos) {
 								AddBookmark(item, pos);								
 							}
 			});
 	    	  }
 	    	  else AddBookmark(item, article.typeContent.ordinal());
 	    	  break;
 	      default:
 	    	   // Items not handled here go to the superclass, and its result is returned.
 	    	   rc=super.onOptionsItemSelected(item);
       }
       return rc;
	}
	
	
    /**
     * getItem chooses the fragment from the tag, so the tag must be one of the PAGE_ constants.
     * Tabs are appended in call order.
     */
    public void BuildTab(String title,int tag) {
    	ActionBar.Tab tab=getSupportActionBar().newTab();    	
		tab.setText(title);
		tab.setTabListener(tabListener);
		tab.setTag(tag);
		getSupportActionBar().addTab(tab);
    }

    /**
     * Pages come from the action bar's tabs: the count is the tab count, and each item is built
     * from its tab's tag. A state pager adapter destroys and rebuilds fragments as pages leave and
     * return.
     */
    public class ContentArticleAdapter extends FragmentStatePagerAdapter {

		public ContentArticleAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment rc=null;
			// BuildTab stores the tag as an Integer. A tag outside the PAGE_ constants leaves rc
			// null.
			int pageContent= (Integer) getSupportActionBar().getTabAt(i).getTag();
			switch (pageContent) {
	    	case PAGE_DESCRIPTION:
	    		rc=new DescriptionFragment();
				break;
	    	case PAGE_PHOTOS:
	    		rc=new GalleryFragment();
	    		break;
	    	case PAGE_VIDEO:
	    		rc=getContentFragment(PAGE_VIDEO);
	    		break;
	    	case PAGE_AUDIO:
	    		rc=getContentFragment(PAGE_AUDIO);
	    		break;
	    	case PAGE_APP:
	    		rc=getContentFragment(PAGE_APP);
	    		break;
	    	case PAGE_TEXT:
	    		rc=getContentFragment(PAGE_TEXT);
	    		break;
	    	case PAGE_FILES:
	    		rc=getContentFragment(PAGE_FILES);
	    		break;
	    	case PAGE_REVIEW:
	    		rc=new ReviewFragment();
	    		break;
			}
			
			
			return rc;
		}

		@Override
		public int getCount() {			
			return getSupportActionBar().getTabCount();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {		
			// Titles are left empty because the tabs already show them.
			return "";
		}
		
		public int getItemPosition(Object object) {		  
			  // POSITION_NONE makes each notifyDataSetChanged drop and rebuild all pages. This is
			  // needed because tabs can be removed and re-added at other positions.
			  return POSITION_NONE;		          
		 }
		
		/**
		 * The five list kinds share one fragment class. The page constant passed as the "type"
		 * argument selects which article list it shows.
		 */
		public Fragment getContentFragment(int page) {
			Fragment rc=new ListContentFragment();
			Bundle bundle=new Bundle();
			bundle.putInt("type", page);
			rc.setArguments(bundle);
			return rc;
		}
   }	
    
    /**
     * Views are found in onCreateView and filled in onActivityCreated from the static article. For
     * video or unknown content, a rating is looked up by title.
     */
    @SuppressLint("ValidFragment")
	public static class DescriptionFragment extends Fragment {
    	
    	ImageView delimeter;
    	TextView definition;
    	TextView description;    	    	
    	TextView kinopoisk;
    	ImageView thumb;    	
    	TextView title;    	
    	
        public DescriptionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        	// The retained fragment object survives configuration changes, but its views are still
        	// inflated again here each time.
        	setRetainInstance(true);
        	View rootView = inflater.inflate(R.layout.fragment_article_description, container, false);
            
            thumb=(ImageView) rootView.findViewById(R.id.thumb);
            title=(TextView) rootView.findViewById(R.id.title);
            definition=(TextView) rootView.findViewById(R.id.definition);
            description=(TextView) rootView.findViewById(R.id.description);
            delimeter=(ImageView) rootView.findViewById(R.id.delimeter);
            kinopoisk=(TextView) rootView.findViewById(R.id.kinopoisk);
            
            //Размер миниатюры в книжном формате ограничен размерами экрана, в ландшафном размер задаётся в ресурсе
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            	int heightThumb=getResources().getDimensionPixelSize(R.dimen.thumbArticleHeightLandscape);
            	// Width is derived from the landscape height. The int cast truncates, so a height
            	// of 301 with a coefficient of 2 gives a width of 150.
            	RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)(heightThumb/MediaConstants.THUMB_SIDE_COEFF), heightThumb);
            	thumb.setLayoutParams(params);
            }
            
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            LazyMediaApplication.getInstance().LoadImage(thumb, article.thumb_url);
            title.setText(article.title);
            // The definition line is hidden when the definition is empty.
            if(article.articleDefinition.IsEmpty()){
            	definition.setVisibility(View.GONE);
            }
            else definition.setText(article.articleDefinition.GetDefinition(getActivity()));
            if(article.description.length()>0) {
            	String review="Описание: ";
            	SpannableString desc=new SpannableString(review+article.description);
            	// Only the label prefix, from 0 to review.length(), is bold. EXCLUSIVE_EXCLUSIVE
            	// keeps text inserted at either edge from taking the style.
            	desc.setSpan(new StyleSpan(Typeface.BOLD), 0, review.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            	description.setText(desc);            	
            }
            else description.setVisibility(View.GONE);
            
            // The divider shows only when both a definition and a description are present.
            if(article.articleDefinition.IsEmpty() || (article.description.length()==0))
            	delimeter.setVisibility(View.GONE);
            
            thumb.setOnClickListener(new View.OnClickListener() {					
				public void onClick(View v) {
					// A tap opens the one thumbnail as a single-image gallery at index 0. Nothing
					// happens when there is no thumbnail URL.
					if(!article.thumb_url.equals("")) {
						ArrayList<String> thumblist=new ArrayList<String>();
						thumblist.add(article.thumb_url);						
						GalleryFromWeb.PlayGalleryFromWeb(v.getContext(), 0, thumblist);
					}
					
				}
			});

            // The rating view keeps its layout state unless the lookup returns a non-null result.
            if((article.typeContent==MediaTypes.TypeContent.video) || (article.typeContent==MediaTypes.TypeContent.unknow))
            	new KinopoiskParcer(article.title,new KinopoiskParcer.OnKinopoiskListener() {						
					public void BeforeLoad() {
					}
					public void AfterLoad(KinopoiskParcer.KinopoiskData result) {
						if(result!=null){
							kinopoisk.setText("КиноПоиск: "+result.rating);
							// The URL is kept in the view's tag and read back when the view is
							// clicked.
							kinopoisk.setTag(result.url);
							kinopoisk.setVisibility(View.VISIBLE);
							kinopoisk.setOnClickListener(new View.OnClickListener() {								
								public void onClick(View v) {
									Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(kinopoisk.getTag().toString()));
			    	    	    	   startActivity(browse);
									
								}
							});
						}
						
					}
				});
            
        }
    }
    
    /**
     * Fills a grid from article.Photos, with the column count taken from
     * MediaConstants.NumThumbsGallery.
     */
    @SuppressLint("ValidFragment")
	public static class GalleryFragment extends Fragment {

    	GridView gridview;
    	
        public GalleryFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {        	
        	setRetainInstance(true);
        	View rootView = inflater.inflate(R.layout.fragment_article_gallery, container, false);
            gridview = (GridView) rootView.findViewById(R.id.gridview);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);    	     
            MediaElementsAdapter adapter=new MediaElementsAdapter(getActivity(), article, article.Photos);
            gridview.setAdapter(adapter);
            
            gridview.setNumColumns(MediaConstants.NumThumbsGallery(getActivity()));            
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int pos,long id) {
                	// The tapped position indexes article.getGalleryURLList(), not Photos.
                	GalleryFromWeb.PlayGalleryFromWeb(v.getContext(), pos, article.getGalleryURLList());
                }
            });
        }
    }        

    /**
     * Shows one level of an article list at a time. Tapping a folder or level-up entry loads
     * another level, and the list is rebuilt when that load reports back.
     */
    @SuppressLint("ValidFragment")
	public static class ListContentFragment extends Fragment {
    	
    	int pageContent;
    	
    	ListView listview;
    	
        public ListContentFragment() {
        		
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {        	
        	setRetainInstance(true);
        	View rootView = inflater.inflate(R.layout.fragment_article_list, container, false);
            listview = (ListView) rootView.findViewById(R.id.listview);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Read from the arguments set by getContentFragment. Without them, getArguments()
            // would return null.
            pageContent=getArguments().getInt("type");
            InitAdapter();
        }
        
        //Инициализация адаптера (вызывается при каждом переходе на уровень ниже)
        final void InitAdapter() {
        	// Builds a fresh adapter from whatever the article's list holds now. The load callback
        	// below calls this again after another level arrives.
        	MediaElementsAdapter adapter=new MediaElementsAdapter(getActivity(), article, getCurrentListFiles());
            listview.setAdapter(adapter);    
            
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                	// The position indexes the same Files list the adapter was built from.
                	MediaElement m=getCurrentListFiles().Files.get(position);
                	String loadUrl="";
                	String folderStr="";
                	boolean addToStack=false;
                	// level_up loads the root's parent URL without pushing a level. folder loads
                	// its URL and title and pushes a level. Other record types pass an empty URL.
                	switch(m.typeRecord) {
                		case level_up:
                			loadUrl=article.GetRootLevelUpList();
                			break;	
                		case folder:
                			//Note: type cast do SherlockFragmentActivity!
                			((SherlockFragmentActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(true);
                			loadUrl=getCurrentListFiles().Files.get(position).folderURL;
                			folderStr=getCurrentListFiles().Files.get(position).folderTitle;
                			addToStack=true;
                			break;                			
                	}
                	
                	// The list's own content type goes along with the position, folder title,
                	// stack flag and URL.
                	article.GetNextLevelList(position,folderStr,addToStack,loadUrl,getCurrentListFiles().typeContent, new MediaArticle.OnLoadListMedia() {						
						public void AfterParce(int result) {
							// The page was left before the load ended: there is no list to rebuild.
							if(getActivity()==null) return;
							//Note: type cast do SherlockFragmentActivity!
							((SherlockFragmentActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
							InitAdapter();							
						}
					});
                	
                    
                }
            });
        }
        
        /**
         * Maps the page constant to the article list of the same kind. Any other value gives null.
         */
        final MediaArticle.MediaListFiles getCurrentListFiles () {
        	MediaArticle.MediaListFiles rc=null;
        	
        	switch (pageContent) {
        	case PAGE_VIDEO:
        		rc=article.Videos;
        		break;
        	case PAGE_AUDIO:
        		rc=article.Audio;
        		break;
        	case PAGE_APP:
        		rc=article.Application;
        		break;
        	case PAGE_TEXT:
        		rc=article.Text;
        		break;
        	case PAGE_FILES:
        		rc=article.Files;
        		break;
        	}
        	return rc;
        }
        
    }
    
    /**
     * Binds the article's review adapter directly, so the same adapter object is reused each time
     * this fragment is rebuilt.
     */
    @SuppressLint("ValidFragment")
	public static class ReviewFragment extends Fragment {
    	    	
    	ListView listview;
    	
        public ReviewFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {        	
        	setRetainInstance(true);
        	View rootView = inflater.inflate(R.layout.fragment_article_review, container, false);
            listview = (ListView) rootView.findViewById(R.id.listview);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);            
            if(article.reviewAdapter!=null)listview.setAdapter(article.reviewAdapter);    
           
        }       
        
    }
    
    
	/**
	 * During loading mViewPager is still null and the call is skipped. After that, a tab click
	 * moves the pager to the tab's position.
	 */
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		try {
			if (mViewPager != null) mViewPager.setCurrentItem(tab.getPosition());	
		}
		catch (Exception e) {
			
		}
				
	}
	
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				
	}
	
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
				
	}
	
	/**
	 * Standard navigation mode hides the tabs. The message block is shown, and the progress view
	 * keeps its current visibility.
	 */
	public void ShowLoading() {
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		TextView status_msg=(TextView) findViewById(R.id.progress_text);
		status_msg.setText("Загрузка...");
		findViewById(R.id.message).setVisibility(View.VISIBLE);						
	}
	
	/**
	 * Hides the spinner but keeps the message, so the error text stays on screen with no tabs.
	 */
	public void ShowError() {
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		TextView status_msg=(TextView) findViewById(R.id.progress_text);
		status_msg.setText("Ошибка при загрузке");
		findViewById(R.id.progress).setVisibility(View.GONE);
		findViewById(R.id.message).setVisibility(View.VISIBLE);				
	}
	
	public void ShowNoContent() {
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		TextView status_msg=(TextView) findViewById(R.id.progress_text);
		status_msg.setText("Контент не найден или недоступен!");
		findViewById(R.id.progress).setVisibility(View.GONE);
		findViewById(R.id.message).setVisibility(View.VISIBLE);			
	}
	
	/**
	 * Tab mode shows the tabs. A GONE message block is what onConfigurationChanged treats as a
	 * successful load.
	 */
	public void ClearMessage() {
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		findViewById(R.id.message).setVisibility(View.GONE);
	}
	
		
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        
        super.onConfigurationChanged(newConfig);
        
        //Do not inflate layout by myself. When state changed, Activity recreate layout by himself
        // Before the load has ended, or after it failed, there are no tabs to rebuild.
        if(getSupportActionBar().getTabCount()==0) return;
                
        // Saved before any removal, because removing tabs changes the selected index.
        selectedTab=getSupportActionBar().getSelectedNavigationIndex();
        // The description tab is removed and re-added at position 0. notifyDataSetChanged below
        // then rebuilds its page, so the thumbnail is sized for the new orientation.
        getSupportActionBar().removeTabAt(0);
        ActionBar.Tab tab=getSupportActionBar().newTab();    	
		tab.setText("ОПИСАНИЕ");
		tab.setTabListener(tabListener);
		tab.setTag(PAGE_DESCRIPTION);
		getSupportActionBar().addTab(tab,0);
    	if(findViewById(R.id.message).getVisibility()==View.GONE) {
    		// getItem builds a fresh fragment only to test its class. The test is true only when
    		// the last tab's tag is PAGE_PHOTOS, which holds because the gallery tab is always
    		// added last.
    		if(contentArticleAdapter.getItem(contentArticleAdapter.getCount()-1) instanceof GalleryFragment) {
    			getSupportActionBar().removeTabAt(getSupportActionBar().getTabCount()-1);
    			BuildTab("ГАЛЕРЕЯ",PAGE_PHOTOS);
    		}    		
    	}
    	// Restores the saved selection. With POSITION_NONE, the notify call rebuilds every page
    	// from the rebuilt tabs.
    	getSupportActionBar().setSelectedNavigationItem(selectedTab);
    	contentArticleAdapter.notifyDataSetChanged();
        
    }
	
	
}
