/*
 * Screen listing the items of one article from a configured server, opened with the server index,
 * article id, title, thumbnail, content-type ordinal and article count in the intent extras.
 * onCreate records the visit in history, titles the action bar with the server name and, on first
 * creation only, adds a FragmentList for the article. The options menu shows one of two bookmark
 * items based on the database, and the selection handler swaps them when the user adds or removes
 * the bookmark. Share and open-in-browser both build the article URL with "{s}" replaced by "0".
 */
package com.dordetro.lazymedia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

public class ActivityArticlesList extends SherlockFragmentActivity {

	int serverIndex;
	String id_article;
	MediaTypes.TypeContent typeContent;
	String articleTitle, articleThumb;
	int numArticles;
	Menu currentMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// нужно перед setContentView()
		LazyMediaApplication.getInstance().GetSetting().SetCurrentTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);

		// Принять параметры
		Bundle extras = getIntent().getExtras();
		// getExtras() returns null when the intent has no extras, so every caller must supply
		// them; a missing int key reads as 0.
		serverIndex = extras.getInt("server");
		id_article = extras.getString("id");
		articleTitle = extras.getString("article_title");
		articleThumb = extras.getString("article_thumb");
		// The sender passes an ordinal; a value outside the enum range throws
		// ArrayIndexOutOfBoundsException here.
		typeContent = MediaTypes.TypeContent.values()[extras.getInt("type_content")];
		numArticles = extras.getInt("num_articles");
		
		LazyMediaApplication LA = LazyMediaApplication.getInstance();

		// Добавить в историю
		LA.GetDBHelper().AddToHistory(
				LA.GetMediaStructure().Servers[serverIndex].typeServer.ordinal(),
				LA.GetSetting().CurrentProfile,
				id_article,
				articleTitle,				
				articleThumb,				
				numArticles);

		// Показать кнопку "Домой", если есть
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Заголовок Action Bar'а
		ActionBar bar = getSupportActionBar();
		MediaStructure ms = LA.GetMediaStructure();
		bar.setTitle(ms.Servers[serverIndex].name);

		// After recreation the fragment manager restores the existing fragment, so adding it again
		// would stack a duplicate list in the container.
		if (savedInstanceState == null) {
			FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
			fTrans.add(R.id.frameContainer, FragmentList.newInstance(serverIndex, -1,
					-1, id_article, articleTitle, ""));
			fTrans.commit();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.articles_list, menu);
		// Kept so AddBookmark and the selection handler can reveal the opposite bookmark item;
		// both rely on this method having run first.
		currentMenu = menu;
		LazyMediaApplication LA = LazyMediaApplication.getInstance();
		
		// Закладка
		if (LA.GetDBHelper().IsBookmark(LA.GetSetting().CurrentProfile,
				LA.GetMediaStructure().Servers[serverIndex].typeServer.ordinal(),
				id_article))
			menu.findItem(R.id.im_bookmark_on).setVisible(true);
		else
			// Добавить в закладки
			menu.findItem(R.id.im_bookmark_off).setVisible(true);
		return true;
	}

	/**
	 * The typeContent parameter shadows the field and is an int value, taken either from the
	 * chooser position or from the known type's ordinal.
	 */
	public void AddBookmark(MenuItem item, int typeContent) {
		LazyMediaApplication LA = LazyMediaApplication.getInstance();

		LA.GetDBHelper().SetBookmark(
				LA.GetMediaStructure().Servers[serverIndex].typeServer.ordinal(),
				LA.GetSetting().CurrentProfile,
				id_article,
				articleTitle,
				articleThumb,
				typeContent,
				numArticles);

		// Hides the "add" item and shows the "remove" item, mirroring the swap done in the
		// im_bookmark_on case.
		item.setVisible(false);
		currentMenu.findItem(R.id.im_bookmark_on).setVisible(true);
		Utils.ShowToast("Добавлено в избранное", this);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home only finishes this activity, returning to whatever screen started it.
			finish();
			return true;
		case R.id.im_bookmark_on:
			LazyMediaApplication LA = LazyMediaApplication.getInstance();
			LA.GetDBHelper().DeleteBookmark(
					LA.GetMediaStructure().Servers[serverIndex].typeServer.ordinal(),
					LA.GetSetting().CurrentProfile,
					id_article);
			item.setVisible(false);
			currentMenu.findItem(R.id.im_bookmark_off).setVisible(true);
			Utils.ShowToast("Удалено из избранного", this);
			return true;
		case R.id.im_bookmark_off:
			// With no known type, the user picks one from a list and the chosen position is passed
			// straight to AddBookmark as the type value.
			if (typeContent == MediaTypes.TypeContent.unknow) {
				Utils.ShowListAdapter(this, false,
						"Сохранять в избранном как...",
						MediaTypes.GetStringListTypeContent(this), 0,
						new ActivityMain.OnDefinitionListener() {
					@Override
					public void Apply(int position) {
						AddBookmark(item, position);
					}
				});
			} else
				AddBookmark(item, typeContent.ordinal());
			return true;
		case R.id.im_share:
			// Uses the same URL as im_openurl, with the "{s}" placeholder filled with "0".
			Utils.ShareIt(this, "Поделится ссылкой", articleTitle, LazyMediaApplication.getInstance().GetMediaStructure().Servers[serverIndex].GetListArticlesUrl(id_article).replace("{s}", "0"));
			return true;
		case R.id.im_openurl:
			MediaStructure ms = LazyMediaApplication.getInstance().GetMediaStructure();
			Intent intent = new Intent(Intent.ACTION_VIEW)
			.setData(Uri.parse(ms.Servers[serverIndex].GetListArticlesUrl(id_article).replace("{s}", "0")));
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
