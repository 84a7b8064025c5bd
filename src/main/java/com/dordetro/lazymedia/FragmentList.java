/*
 * Shows a paged grid of media previews for one server: a section listing, a search result or an
 * article's list, chosen from the fragment arguments. onCreate reads the arguments and any saved
 * state and picks a preview layout from preferences. onActivityCreated then calls BuildAdapter,
 * which builds the URL, sets the action bar titles and wires the grid to a MediaListAdapter whose
 * callbacks switch between the grid and the loading, error or empty message. Menu choices for
 * layout, order and filter change shared fields and rebuild the adapter, and onSaveInstanceState
 * stores list, page, order and filter for a recreated fragment.
 */
package com.dordetro.lazymedia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dordetro.mediamodel.MediaArticlePreview;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaListAdapter;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;

public class FragmentList extends SherlockFragment {

	// Runtime list
	MediaListAdapter adapter;
	GridView gridView;
	RelativeLayout message;
	RelativeLayout header;
	ProgressBar progress;
	TextView progressText;
	// Current menu
	Menu currentMenu;
	MediaTypes.TypePreviewLayout typePreviewlayout;
	// For Save Instance
	int stateOrderIndex = 0;
	/**
	 * Filter group 0 means all items, with stateFilterIndex -1 meaning no filter; onCreate resets
	 * the group to 0 before any restore.
	 */
	int stateFilterGroupIndex = -1;
	int stateFilterIndex = -1;
	/**
	 * Restored list and page, passed to GetListAdapter on every BuildAdapter call, not only the
	 * first.
	 */
	ArrayList<MediaArticlePreview> stateStartList;
	int stateCurPage;
	/**
	 * Grid position of the last single article opened; BuildAdapter scrolls back to it when it is
	 * 0 or more.
	 */
	int scroolPosition = -1;

	MediaStructure mediaStructureRef;
	//Params
	int ServerIndex;
	int GroupIndex;
	int SectionIndex;
	//Params for article
	String id_article;
	String name_article;
	String searchText;

	/**
	 * Pass empty strings, not null, for the article id and search text when unused, since
	 * isArticleMode and isSearchMode call equals on them.
	 */
	public static FragmentList newInstance(int _ServerIndex, int _GroupIndex, int _SectionIndex, String _id_article, String _name_article,
			String _searchText) {
		FragmentList f = new FragmentList();
		Bundle args = new Bundle();
		args.putInt("server", _ServerIndex);
		args.putInt("group", _GroupIndex);
		args.putInt("section", _SectionIndex);
		args.putString("id_article", _id_article);
		args.putString("name_article", _name_article);
		args.putString("searchtext", _searchText);
	   
		f.setArguments(args);

		return f;
	}
	@Override
	public void onCreate(Bundle savedInstancestate) {
		super.onCreate(savedInstancestate);
		Bundle arg = getArguments();
		ServerIndex = arg.getInt("server");
		GroupIndex = arg.getInt("group");
		SectionIndex = arg.getInt("section");
		id_article = arg.getString("id_article");
		name_article = arg.getString("name_article");
		searchText = arg.getString("searchtext");
		
		// Defaults are set first so a missing or empty saved bundle still leaves a consistent
		// state.
		stateStartList = null;
		stateCurPage = -1;
		stateOrderIndex = 0;
		stateFilterIndex = -1;
		stateFilterGroupIndex = 0;

		if (savedInstancestate != null && !savedInstancestate.isEmpty()) {
			stateStartList = savedInstancestate.getParcelableArrayList("list");
			stateCurPage = savedInstancestate.getInt("page");
			stateOrderIndex = savedInstancestate.getInt("order_index");
			stateFilterIndex = savedInstancestate.getInt("filter_index");
			stateFilterGroupIndex = savedInstancestate.getInt("filter_group_index");
		}

		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getActivity());
 
		// Set default preview
		if (isSearchMode())
		{
			// The server's first offered layout is the default; a stored preference overrides it,
			// used as an index into TypePreviewLayout.values(). For server 2 and group 1 the key
			// is "preview_s2_1" in search mode and "preview2_1" otherwise, matching
			// SavePrefPrevew.
			typePreviewlayout = GetCurrentServer().PreviewSearch[0];
			String keyPreview = "preview_s" + ServerIndex + "_" + GroupIndex;
			if (setting.contains(keyPreview))
				typePreviewlayout = MediaTypes.TypePreviewLayout.values()[setting.getInt(keyPreview, 0)];
		} else {
			typePreviewlayout = GetCurrentServer().Preview[0];
			String keyPreview = "preview" + ServerIndex + "_" + GroupIndex;
			if (setting.contains(keyPreview))
				typePreviewlayout = MediaTypes.TypePreviewLayout.values()[setting.getInt(keyPreview, 0)];
		}

		// Without this the options menu callbacks below are not invoked for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, null);
		
		gridView = (GridView) view.findViewById(R.id.list);
		message = (RelativeLayout) view.findViewById(R.id.message);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		progressText = (TextView) view.findViewById(R.id.progress_text);
		// A fresh fragment shows the loading message; a recreated one shows the grid at once,
		// expecting the restored list.
		if (savedInstanceState == null)
			ShowLoading();
		else
			ClearMessage();
	
		
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_list, menu);
		currentMenu = menu;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// This only ever makes items visible: order and filter outside search mode, plus one
		// layout item per layout the server offers.
		MediaStructure.Server s = GetCurrentServer();
		MediaTypes.TypePreviewLayout[] listPreview;
		if (isSearchMode()) 
			listPreview = s.PreviewSearch;
		else {				
			if (s.Order != null)
				menu.findItem(R.id.im_order).setVisible(true);
			// The filter item needs both indices non-negative, because GetCurrentSection indexes
			// the arrays with them directly.
			if (GroupIndex>-1 && SectionIndex>-1 && (GetCurrentSection().Filter!=null))
				menu.findItem(R.id.im_filter).setVisible(true);

			listPreview = GetCurrentServer().Preview;
		}
		
		for (int i=0;i<listPreview.length;i++)
		{
			MenuItem curMenuItem = null;
			switch (listPreview[i]) {
			case thumbs_short:
				curMenuItem = menu.findItem(R.id.im_view_short);
				break;
			case thumbs_long:
				curMenuItem = menu.findItem(R.id.im_view_ext);
				break;
			case nothumbs_list:
				curMenuItem = menu.findItem(R.id.im_view_list);
				break;
			default:
				break;
			}
			if (curMenuItem != null)
			{
				curMenuItem.setVisible(true);
				// The item matching the current layout is checked.
				if (listPreview[i]==typePreviewlayout)
					curMenuItem.setChecked(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		// The bookmark pair only swap visibility with each other; no other state changes.
		case R.id.im_bookmark_off:
			item.setVisible(false);
			currentMenu.findItem(R.id.im_bookmark_on).setVisible(true);
			break;
		case R.id.im_bookmark_on:
			item.setVisible(false);
			currentMenu.findItem(R.id.im_bookmark_off).setVisible(true);
			break;
		case R.id.im_view_short:
			item.setChecked(true);
			typePreviewlayout = MediaTypes.TypePreviewLayout.thumbs_short;
			// The stored value is read back in onCreate for the same server and group;
			// BuildAdapter then recreates the adapter and the column count.
			SavePrefPrevew(0);
			BuildAdapter();
			break;
		case R.id.im_view_ext:
			item.setChecked(true);
			typePreviewlayout = MediaTypes.TypePreviewLayout.thumbs_long;
			SavePrefPrevew(1);
			BuildAdapter();
			break;
		case R.id.im_view_list:
			item.setChecked(true);
			typePreviewlayout = MediaTypes.TypePreviewLayout.nothumbs_list;
			SavePrefPrevew(2);
			BuildAdapter();
			break;
		case R.id.im_order:
			// The order dialog preselects stateOrderIndex, and choosing an entry rebuilds the list
			// with the new order.
			Utils.ShowListAdapter(getActivity(),
					true, "Порядок просмотра",
					GetCurrentServer().Order.GetListDescription(getActivity()), stateOrderIndex, new ActivityMain.OnDefinitionListener() {
						@Override
						public void Apply(int position) {				
							stateOrderIndex = position;
							BuildAdapter();
						}
					});
			break;
		case R.id.im_filter:
				// The group index is captured before the dialog so the second dialog preselects
				// the old filter only when the same group is chosen again, otherwise nothing.
				final int selectedStateFilterGroupIndex = stateFilterGroupIndex;  
				Utils.ShowListAdapter(getActivity(),  
				true, "Фильтр",
				GetCurrentSection().GetListFilterGroups(), 
					stateFilterGroupIndex,
					new ActivityMain.OnDefinitionListener() {
						@Override
						public void Apply(final int positionGroup) {
							// Position 0 of the group list is the all items entry, so it clears
							// the filter and real groups start at 1.
							if (positionGroup == 0) //All items - default
							{
								stateFilterIndex = -1;
								stateFilterGroupIndex = 0;
								BuildAdapter();
							}
							else
							{
									Utils.ShowListAdapter(getActivity(),
									true, "Фильтр",
									GetCurrentSection().GetListFilter(getActivity(), positionGroup-1),
									(selectedStateFilterGroupIndex == positionGroup) ? stateFilterIndex : -1,
										new ActivityMain.OnDefinitionListener() {
											@Override
											public void Apply(int position) {
												stateFilterGroupIndex = positionGroup;
												stateFilterIndex = position;
												BuildAdapter();
											}
										});
							}
						}
					});
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is built here rather than in onCreate because it needs the activity's action
		// bar and the inflated grid.
		BuildAdapter();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// With an adapter, its current list and page are saved; without one, the previously
		// restored values are saved again so they survive another recreation.
		if (adapter != null) {
			outState.putParcelableArrayList("list", adapter.GetAdapterList());
			outState.putInt("page", adapter.GetCurrentPage());
			adapter.ChangeOrientation();
		} else {
			outState.putParcelableArrayList("list", stateStartList);
			outState.putInt("page", stateCurPage);
		}
		outState.putInt("order_index", stateOrderIndex);
		outState.putInt("filter_index", stateFilterIndex);
		outState.putInt("filter_group_index", stateFilterGroupIndex);
	}

	private boolean isArticleMode() {
		return !(id_article.equals(""));
	}

	private boolean isSearchMode() {
		return !(searchText.equals(""));
	}

	/**
	 * Each call replaces the adapter, grid listeners and action bar titles. Article mode wins over
	 * search mode, and section mode requires valid group and section indices.
	 */
	private void BuildAdapter() {
		String URL = "";
		boolean isListArticle = false;
		boolean isThumbSquare = false;
		boolean isSearchMode = false;

		MediaStructure.Server s = GetCurrentServer();
		ActionBar bar = getSherlockActivity().getSupportActionBar();
		if (isArticleMode()) {
			//Open articles list
			URL = s.GetListArticlesUrl(id_article);
			isListArticle = true;
			bar.setTitle(s.name);
			bar.setSubtitle("статья: "+name_article);

		} else if (isSearchMode()) {
			//Search
			isSearchMode = true;
			// A non-negative section index limits the search to that section and shows its name in
			// the title; otherwise the whole server is searched.
			if (SectionIndex>-1)
			{
				URL = s.GetListUrlSearchSection(getActivity(), 
						s.GroupSections[GroupIndex].Sections[SectionIndex],
						searchText);
				bar.setTitle(s.name+"/"+getResources().getString(s.GroupSections[GroupIndex].Sections[SectionIndex].Section));
				bar.setSubtitle("поиск: "+searchText);
			}
			else
			{
				URL = s.GetListUrlSearch(getActivity(), searchText);
				bar.setTitle(s.name);
				bar.setSubtitle("поиск: "+searchText);
			}
		} else {
			//Open section list
			MediaStructure.Section section = s.GroupSections[GroupIndex].Sections[SectionIndex];
			// The group index is shifted down by one so the all items group 0 becomes -1.
			URL = s.GetListUrl(getActivity(), section, stateOrderIndex, stateFilterGroupIndex-1, stateFilterIndex);
			isThumbSquare = s.GroupSections[GroupIndex].isThumbSquare;
			bar.setTitle(s.name);
			bar.setSubtitle(getResources().getString(section.Section));
		}
		adapter = GetMediaStructure().GetListAdapter(s.typeServer, getActivity(), isListArticle,
				isThumbSquare, URL, typePreviewlayout,
				stateStartList, stateCurPage, isSearchMode,
				new MediaListAdapter.OnResultParseListener() {
					@Override
					public void OnLoad(MediaListAdapter mediaListAdapter,
							int count) {
						ClearMessage();
					}

					@Override
					public void OnError(MediaListAdapter mediaListAdapter,
							int count) {
						// An error after the first page keeps the already loaded items on screen.
						if (mediaListAdapter.isFirstPage())
							ShowError();
					}

					@Override
					public void OnEnd(MediaListAdapter mediaListAdapter,
							int count) {
						ClearMessage();
					}

					@Override
					public void OnEmpty(MediaListAdapter mediaListAdapter,
							int count) {
						ShowEmpty();
					}
				});
		//scroll back to the last opened item
		if (scroolPosition>=0)
			gridView.smoothScrollToPosition(scroolPosition);
		// The text-only layout uses its own column count; thumbnail layouts depend on whether the
		// adapter is in short mode.
		if (typePreviewlayout == MediaTypes.TypePreviewLayout.nothumbs_list)
			gridView.setNumColumns(MediaConstants.NumNoThumbsList(getActivity()));
		else
			gridView.setNumColumns(MediaConstants.NumThumbsList(getActivity(), adapter.isShortMode()));
		// Image loading keeps running during a normal scroll and pauses only during a fling.
		gridView.setOnScrollListener(new PauseOnScrollListener(
				LazyMediaApplication.getInstance().GetImageLoader(), false, true));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					MediaArticlePreview curItem = adapter.getItem(position);
					//OPEN Section or Article
					if (curItem.articles.intValue() > 0) {
						MediaTypes.TypeContent typeContent;
						// Group -1, a server-wide search, has no group content type, so unknow is
						// passed.
						if (GroupIndex>-1)
							typeContent = GetCurrentServer().GroupSections[GroupIndex].typeContent;
						else
							typeContent = MediaTypes.TypeContent.unknow;
						LazyMediaApplication.getInstance().OpenArticlesList(getActivity(),
									ServerIndex, curItem.id, typeContent.ordinal(),
									curItem.title, curItem.thumb_url, curItem.articles);
					} else {
						scroolPosition = position;//remember position to scroll back to
						LazyMediaApplication.getInstance().OpenArticle(
									getActivity(), ServerIndex, curItem.id);
					}

			}
		});
		// Long press is offered only inside ActivityMain, which receives the REQUEST_SEARCH
		// result.
		if (getActivity() instanceof ActivityMain)
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v,
						int position, long id) {
					MediaArticlePreview curItem = (MediaArticlePreview) parent.getAdapter().getItem(position);
					// split title into search phrases by separators
					final String [] items = curItem.title.split("(\\s*(\\-|\\[|\\]|\\(|\\)|\\\\|/|\\||\")\\s*)+");
					Utils.ShowListAdapter(getActivity(),  false,
							"Искать ...", 
							items,
							0, new ActivityMain.OnDefinitionListener() {
							@Override
							public void Apply(int position) {
									Intent searchIntent = new Intent(getActivity(), ActivitySearch.class);
									searchIntent.putExtra("server", ServerIndex);
									searchIntent.putExtra("group", GroupIndex);
									searchIntent.putExtra("section", SectionIndex);
									searchIntent.putExtra("text",items[position]);
									getActivity().startActivityForResult(searchIntent, ActivityMain.REQUEST_SEARCH);
								}
							});
					return true;
				}
			});
	}

	/**
	 * Unlike ShowError and ShowEmpty, this leaves the progress bar's visibility as it is.
	 */
	public void ShowLoading() {
		gridView.setVisibility(View.GONE);
		progressText.setText("Загрузка...");
		message.setVisibility(View.VISIBLE);
	}

	public void ShowError() {
		gridView.setVisibility(View.GONE);
		progressText.setText("Ошибка при загрузке");
		progress.setVisibility(View.GONE);
		message.setVisibility(View.VISIBLE);
	}

	public void ShowEmpty() {
		gridView.setVisibility(View.GONE);
		progressText.setText("Контент не найден");
		progress.setVisibility(View.GONE);
		message.setVisibility(View.VISIBLE);
	}

	/**
	 * Called on each loaded page and at the end of the list, so the grid replaces the message.
	 */
	public void ClearMessage() {
		message.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
	}

	private ActivityMain getMainActivity() {
		return (ActivityMain) getActivity();
	}

	private MediaStructure GetMediaStructure() {
		return LazyMediaApplication.getInstance().GetMediaStructure();
	}

	/**
	 * Both lookups index the shared structure directly, so out-of-range or -1 indices throw.
	 */
	private MediaStructure.Server GetCurrentServer() {
		return GetMediaStructure().Servers[ServerIndex];
	}
	private MediaStructure.Section GetCurrentSection() {
		return GetMediaStructure().Servers[ServerIndex].GroupSections[GroupIndex].Sections[SectionIndex];
	}
	/**
	 * The int must be a valid index into TypePreviewLayout.values(), since onCreate uses it that
	 * way; commit writes synchronously.
	 */
	public void SavePrefPrevew(int value) {
		SharedPreferences setting = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = setting.edit();
		if (isSearchMode()) 
			editor.putInt("preview_s" + ServerIndex + "_"
					+ GroupIndex, value);
		else
			editor.putInt("preview" + ServerIndex + "_" + GroupIndex, value);
		editor.commit();

	}
	@Override
	public void onDetach() {
		super.onDetach();
		// The adapter may not exist yet when the fragment detaches before onActivityCreated.
		if (adapter != null)
			adapter.ClearParceTask();
		
	}
}
