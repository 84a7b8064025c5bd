/*
 * Shows one level of a media article's listing as list rows, choosing per row between a file row,
 * a photo thumbnail and a folder or back row. Each row type keeps its own view holder in the
 * view's tag, so recycled views are reused only when their tag holds the matching holder type.
 * File rows have a main button for playing or downloading, and a choice area that opens a dialog
 * of actions. Playing or marking an item records its viewed state in DBHelper under the server
 * type ordinal and the unique URL, then calls notifyDataSetChanged so the strike-through is
 * redrawn. Positions sent to the audio service and the download activity are first passed through
 * GetRealPosition.
 */
package com.dordetro.mediamodel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordetro.lazymedia.ActivityDownload;
import com.dordetro.lazymedia.AudioPlaylistService;
import com.dordetro.lazymedia.DBHelper;
import com.dordetro.lazymedia.LazyMediaApplication;
import com.dordetro.lazymedia.R;
import com.dordetro.lazymedia.Setting;
import com.dordetro.lazymedia.Utils;
import com.dordetro.lib.ArrayIconAdapter;
import com.dordetro.lib.SubmenuData;

import java.util.ArrayList;

public class MediaElementsAdapter extends BaseAdapter 
{
	/**
	 * Used for inflating rows, starting services and activities, and building dialogs; it must be
	 * able to host an AlertDialog.
	 */
	protected final Context ctx;
	// Ссылка на объект с которого был создан адаптер
	MediaArticle article;
	// Ссылка на список файлов для отображения
	MediaArticle.MediaListFiles listFiles;
	/**
	 * Obtained once in the constructor and reused by every row renderer.
	 */
	LayoutInflater inflater;
	/**
	 * Copied from the settings when the adapter is built, so a later theme change shows only in a
	 * new adapter; it is used as an index minus one into the btn_ arrays below.
	 */
	int curTheme;
	DBHelper curDBHelper;
	Setting curSetting;

	// Констатны, которые определяют дальнейший выбор в зависимости от того, какой файл выбрал пользователь
	public static final int FLAG_PLAY_HD=1; // Просмотр видео в HD качестве
	public static final int FLAG_PLAY_SD=2; // Просмотр видео в SD качестве
	public static final int FLAG_PLAY_AUDIO=3;
	public static final int FLAG_DOWNLOAD=4;
	public static final int FLAG_DOWNLOAD_SD=5;
	public static final int FLAG_TORRENT=6;
	public static final int FLAG_VIEVED=7;
	public static final int FLAG_OPEN_EXT_APP=8;
	public static final int FLAG_PLAY_YOUTUBE=9;

	// Отображаемая картинка
	int[] btn_levelup = { R.drawable.green_btn_levelup, R.drawable.white_btn_levelup, R.drawable.dark_btn_levelup};
	/**
	 * Like btn_levelup, each array holds green, white and dark drawables in that order and is read
	 * at Theme-1, so Theme must be 1, 2 or 3; Theme 2 picks the white_ icon, and Theme 3 picks
	 * dark, matching the theme==3 dark icons in the dialog.
	 */
	int[] btn_folder = { R.drawable.green_btn_folder, R.drawable.white_btn_folder, R.drawable.dark_btn_folder};
	int[] btn_play = { R.drawable.green_btn_play, R.drawable.white_btn_play, R.drawable.dark_btn_play};
	int[] btn_download = { R.drawable.green_btn_download, R.drawable.white_btn_download, R.drawable.dark_btn_download};
	int[] btn_play_inverse = { R.drawable.green_btn_play_inverse, R.drawable.white_btn_play_inverse, R.drawable.dark_btn_play_inverse};

	public MediaElementsAdapter(Context context, MediaArticle _article, MediaArticle.MediaListFiles _listFiles)
	{
		super();

		ctx = context;
		article = _article;
		listFiles = _listFiles;

		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LazyMediaApplication app = LazyMediaApplication.getInstance();
		curTheme = app.GetSetting().Theme;
		curDBHelper = app.GetDBHelper();
		curSetting = app.GetSetting();
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public int getCount() 
	{
		return listFiles.GetSize();
	}

	@Override
	public MediaElement getItem(int position) 
	{
		MediaElement result=null;
		// Returns null for a position at or past the end instead of throwing; a negative position
		// still reaches the list.
		if (position<listFiles.GetSize()) result = listFiles.Files.get(position);
		return result;
	}

	// Основная процедура рендеринга.
	// Для каждого отображаемого файла выбирается подходящий метод отрисовки в за-
	// висимости от типа отображаемого файла 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only file records look at the content type, and that type is the list's typeContent
		// rather than the file's own; folder and level-up rows, and any type the switch does not
		// match, fall through to RenderFolder.
		if (listFiles.Files.get(position).typeRecord == MediaTypes.TypeFile.file)
		{
			switch (listFiles.typeContent)
			{
			case video:
			case audio:
			case text: 
			case application:
			case unknow:
				return RenderFile(position, convertView);
			case photo:
				return RenderPhoto(position, convertView, parent);
			}
		}
		// папка или уровень выше
		return RenderFolder(position, convertView);
	}
	
	// Отрисовка файла
	public View RenderFile(final int position, View convertView) 
	{
		final MediaElement curFile= listFiles.Files.get(position); 
		// Drives which main button is shown and which dialog entries are offered for this row.
		MediaTypes.TypeContent curTypeContent;

		// Нужно ли уточнять тип контента, в тех случаях, когда мы не уверены в типе
		if (article.checkRealTypeContent)
			curTypeContent=curFile.GetRealTypeContent();
		else
			curTypeContent=listFiles.typeContent;		
		
		ViewHolderFile holder;
		boolean flagCreateHolder=true;
		// A recycled view can come from a folder or photo row in the same list, so it is reused
		// only when its tag really is a ViewHolderFile.
		if (convertView!=null)
			if (convertView.getTag() instanceof ViewHolderFile)
				flagCreateHolder=false;

		if (flagCreateHolder)
		{
			convertView=inflater.inflate(R.layout.listitem_file, null, false);

			holder=new ViewHolderFile();
			holder.filename=(TextView)convertView.findViewById(R.id.filename);
			holder.filesize=(TextView)convertView.findViewById(R.id.filesize);
			holder.format=(TextView)convertView.findViewById(R.id.format);
			holder.length=(TextView)convertView.findViewById(R.id.lenght);
			holder.btnOperation=(ImageButton)convertView.findViewById(R.id.btn_operation);
			holder.btnChoise=(RelativeLayout)convertView.findViewById(R.id.btn_choise);
			convertView.setTag(holder);
		}
		else
			holder=(ViewHolderFile)convertView.getTag();

		// Установка значений для отображаемого элемента
		holder.filename.setText(curFile.filename);
		Utils.setTextAndVisibility(holder.filesize, curFile.filesize);
		Utils.setTextAndVisibility(holder.format, curFile.format);
		Utils.setTextAndVisibility(holder.length, curFile.length);
		
		// Отметка о том, что файл просмотрен
		boolean flagViewed=curDBHelper.IsViewed(article.server.typeServer.ordinal(), article.GetUniqueUrl(curFile.URLContent));
		if (flagViewed)
			holder.filename.setPaintFlags(holder.filename.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		else
			holder.filename.setPaintFlags(holder.filename.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

		switch (curTypeContent)
		{
		case video:
			// The video listener uses the captured position, while the audio listener below reads
			// this tag back from the clicked view.
			holder.btnOperation.setTag(position);
			// A viewed file gets the inverse play icon, giving a second visual mark besides the
			// struck-out name.
			holder.btnOperation.setImageResource(flagViewed?btn_play_inverse[curTheme-1]:btn_play[curTheme-1]);
			holder.btnOperation.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					switch (curFile.typeLink)
					{
					case file_link:
						// For ex.ua and fs.ua, quality setting 2 switches to the lite URL list,
						// but only when this file has a non-empty lite URL; otherwise the
						// full-quality list is kept.
						ArrayList<String> listURL=listFiles.GetListURL(position);
						switch (article.server.typeServer) {
						case exua_ru:
							if (curSetting.QualityEXUA==2 && !curFile.URLContentLite.equals(""))
								listURL=listFiles.GetListURLLite(position);
							break;
						case fsua:
							if (curSetting.QualityFSTO==2 && !curFile.URLContentLite.equals(""))
								listURL=listFiles.GetListURLLite(position);
							break;
						default:
							break;
						}
						// The viewed mark is stored before playback starts, and
						// notifyDataSetChanged redraws the row as struck out with the inverse
						// icon.
						LazyMediaApplication.getInstance().GetDBHelper().AddViewed(article.server.typeServer.ordinal(), article.GetUniqueUrl(curFile.URLContent));
						notifyDataSetChanged();
						Utils.PlayVideo(ctx, listURL);
						break;
					case youtube_link:
						// YouTube clips are played without being recorded as viewed.
						Utils.PlayYoutubeClip(ctx, curFile.URLContent);
						break;
					}
				}				
			});

			break;
		case audio:
			holder.btnOperation.setTag(position);
			holder.btnOperation.setImageResource(flagViewed?btn_play_inverse[curTheme-1]:btn_play[curTheme-1]);
			holder.btnOperation.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					int thisPos=(Integer)v.getTag();
					PlayAudio(thisPos);
				}				
			});
			break;
		case text:
		case application:
		case unknow:
			holder.btnOperation.setTag(curFile.URLContent);
			holder.btnOperation.setImageResource(btn_download[curTheme-1]);
			holder.btnOperation.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// The download activity gets every URL and filename of the list together with
					// this row's position, which DownloadFile converts, and the article page URL
					// as the reference.
					DownloadFile(position, listFiles.typeContent.ordinal(), listFiles.GetListURL(), listFiles.GetListFilename(),  article.server.GetArticleUrl(article.id));
				}				
			});
			break;
		
		default:
			break;
		}

		holder.btnChoise.setTag(curFile.filename);
		// Keeps the type this row was drawn with, so the dialog offers actions consistent with the
		// button that is shown.
		final MediaTypes.TypeContent content=curTypeContent;
		holder.btnChoise.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				BuildOperationDialog(position, curFile, content);
			}
		});
		
		return convertView;
	}

	// Отрисовка папки
	public View RenderFolder(final int position, View convertView) 
	{
		ViewHolderFolder holder;
		boolean flagCreateHolder=true;
		if (convertView!=null)
			if (convertView.getTag() instanceof ViewHolderFolder)
				flagCreateHolder=false;

		if (flagCreateHolder)
		{
			convertView=inflater.inflate(R.layout.listitem_folder, null, false);

			holder=new ViewHolderFolder();
			holder.image_folder=(ImageView)convertView.findViewById(R.id.image_folder);
			holder.title=(TextView)convertView.findViewById(R.id.title);
			holder.description=(TextView)convertView.findViewById(R.id.description);
			convertView.setTag(holder);
		}
		else
			holder=(ViewHolderFolder)convertView.getTag();

		MediaElement curFile= listFiles.Files.get(position); 

		// The back row always shows fixed labels, while a folder row shows the folder's own title
		// and description.
		switch (curFile.typeRecord)
		{
		case level_up:
			holder.image_folder.setImageResource(btn_levelup[curTheme-1]);
			holder.title.setText("НАЗАД");
			holder.description.setText("переход на уровень выше");
			break;
		case folder:
			holder.image_folder.setImageResource(btn_folder[curTheme-1]);
			holder.title.setText(curFile.folderTitle);
			Utils.setTextAndVisibility(holder.description, curFile.folderDescription);
			break;
		default:
			break;
		}
		
		return convertView;
	}

	@SuppressLint("NewApi")
	public View RenderPhoto(int position, View convertView, ViewGroup parent) 
	{
		ViewHolderPhoto holder;
		if (convertView==null || !(convertView.getTag() instanceof ViewHolderPhoto))
		{
			convertView=inflater.inflate(R.layout.listitem_photo, null, false);

			holder=new ViewHolderPhoto();
			holder.thumb=(ImageView)convertView.findViewById(R.id.thumb);
			convertView.setTag(holder);
		}
		else
			holder=(ViewHolderPhoto)convertView.getTag();

		MediaElement curFile= listFiles.Files.get(position); 
		
		// The parent width is split evenly among the gallery columns, less 10 pixels each; for
		// example a 1080-pixel parent with 3 columns gives 1080/3-10 = 350, and the thumb is made
		// 350 by 350.
		int thumbWidth=parent.getWidth()/MediaConstants.NumThumbsGallery(ctx)-10;
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(thumbWidth, thumbWidth);
		holder.thumb.setLayoutParams(params);
		((LazyMediaApplication)ctx.getApplicationContext()).LoadImage(holder.thumb, curFile.URLThumb);
		return convertView;
	}

	public void PlayAudio(int _position)
	{
		// The service receives the index of the file among file rows, the article title as the
		// playlist title, and the full URL and filename lists of the current listing.
		ctx.startService(new Intent(ctx, AudioPlaylistService.class).putExtra("current", GetRealPosition(_position)).putExtra("title", article.title).putExtra("tracks", listFiles.GetListURL()).putExtra("filenames", listFiles.GetListFilename()));
	}

	public void DownloadFile(int _position, int _TypeContent, ArrayList<String> listURLS, ArrayList<String> listFilenames, String ref)
	{
		// desc joins the server name and the article title with a slash.
		Intent downloadIntent = new Intent(ctx, ActivityDownload.class);
		downloadIntent.putStringArrayListExtra("list_urls", listURLS);
		downloadIntent.putStringArrayListExtra("list_files", listFilenames);
		downloadIntent.putExtra("pos", GetRealPosition(_position));
		downloadIntent.putExtra("type_content", _TypeContent);
		downloadIntent.putExtra("ref", ref);
		downloadIntent.putExtra("desc", article.server.name+"/"+article.title);

		ctx.startActivity(downloadIntent);
	}

	public int GetRealPosition(int _position)
	{
		int result=_position;
		// Each row above that is not a file (a back or folder row) shifts this row down by one.
		// For example, with a back row at position 0, row 3 becomes index 2 for the service
		// and the download activity.
		for (int i=0;i<_position;i++)
			if (listFiles.Files.get(i).typeRecord!=MediaTypes.TypeFile.file)
				result--;
			
		return result;
	}

	/**
	 * Each Add appends an entry whose menu index maps back to its flag through
	 * submenuData.GetFlag, so the order of the Add calls sets the menu order; for example a video
	 * file link with no lite URL and no torrent gives Watch, Download, the viewed toggle and Open
	 * with, at indexes 0 to 3.
	 */
	public void BuildOperationDialog(final int position, final MediaElement curFile, MediaTypes.TypeContent curTypeContent)
	{
		final SubmenuData submenuData=new SubmenuData();
		// Read afresh here, unlike curTheme, and only Theme 3 selects the dark icon set.
		int theme=LazyMediaApplication.getInstance().GetSetting().Theme;
		
		// Видео HD + SD
		if (curFile.typeLink==MediaTypes.TypeLink.file_link)
		{
			if (curTypeContent==MediaTypes.TypeContent.video)
			{
				submenuData.Add(theme==3?R.drawable.dark_icon_play:R.drawable.icon_play, "Смотреть", FLAG_PLAY_HD);
				// Так как SD не всегда есть, то нужно проверить
				if (!curFile.URLContentLite.equals("")) submenuData.Add(theme==3?R.drawable.dark_icon_play_sd:R.drawable.icon_play_sd, "Смотреть облегченное", FLAG_PLAY_SD);
			}
			
			// Download is offered for every direct file link whatever its content type, and the
			// lite and torrent entries only when their URLs are non-empty.
			submenuData.Add(theme==3?R.drawable.dark_icon_download:R.drawable.icon_download, "Скачать", FLAG_DOWNLOAD);
			if (!curFile.URLContentLite.equals("")) submenuData.Add(theme==3?R.drawable.dark_icon_download_sd:R.drawable.icon_download_sd, "Скачать облегченное", FLAG_DOWNLOAD_SD);
			if (curTypeContent==MediaTypes.TypeContent.audio) submenuData.Add(theme==3?R.drawable.dark_icon_play:R.drawable.icon_play,"Прослушать", FLAG_PLAY_AUDIO);
			if (!curFile.URLTorrent.equals("")) submenuData.Add(theme==3?R.drawable.dark_icon_torrent:R.drawable.icon_torrent, "Скачать торрент", FLAG_TORRENT);
		}

		if (curFile.typeLink==MediaTypes.TypeLink.youtube_link)
			submenuData.Add(theme==3?R.drawable.dark_icon_play:R.drawable.icon_play, "Смотреть на YouTube", FLAG_PLAY_YOUTUBE);

		// Статус просмотра
		String msg="Отметить как просмотренное";
		// The label reflects the viewed state at the moment the dialog is built.
		if (LazyMediaApplication.getInstance().GetDBHelper().IsViewed(article.server.typeServer.ordinal(), article.GetUniqueUrl(curFile.URLContent))) 
		{
			msg="Снять отметку о просмотре";
		}
		submenuData.Add(theme==3?R.drawable.dark_icon_checked:R.drawable.icon_checked, msg, FLAG_VIEVED);

		// Открыть с помощью ...
		submenuData.Add(theme==3?R.drawable.dark_icon_open_with:R.drawable.icon_open_with, "Открыть с помощью ...", FLAG_OPEN_EXT_APP);

		ListAdapter adapter = new ArrayIconAdapter(ctx, submenuData.GetItems(), submenuData.GetIcons());
		new AlertDialog.Builder(ctx)
			.setTitle(curFile.filename)
			.setAdapter(adapter, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// The database helper is looked up through the application context each time
					// an entry is chosen.
					DBHelper dbHelper = ((LazyMediaApplication)ctx.getApplicationContext()).GetDBHelper();
					switch (submenuData.GetFlag(item))
					{
					case FLAG_PLAY_HD: 
						// Помечаем как просмотренное
						dbHelper.AddViewed(article.server.typeServer.ordinal(), article.GetUniqueUrl(curFile.URLContent));
						notifyDataSetChanged();
						Utils.PlayVideo(ctx, listFiles.GetListURL(position));
						break;
					case FLAG_PLAY_SD:
						dbHelper.AddViewed(article.server.typeServer.ordinal(), article.GetUniqueUrl(curFile.URLContent));
						notifyDataSetChanged();
						Utils.PlayVideo(ctx, listFiles.GetListURLLite(position));
						break;
					// A torrent download is sent as a one-item list named after the file with
					// .torrent appended, so position 0 is passed and GetRealPosition returns 0 for
					// it.
					case FLAG_TORRENT:
						ArrayList<String> files=new ArrayList<String>();
						files.add(curFile.URLTorrent);
						ArrayList<String> names=new ArrayList<String>();
						names.add(curFile.filename+".torrent");
						DownloadFile(0, listFiles.typeContent.ordinal(), files, names, article.server.GetArticleUrl(article.id));
						break;
					case FLAG_DOWNLOAD: 
						DownloadFile(position, listFiles.typeContent.ordinal(), listFiles.GetListURL(), listFiles.GetListFilename(),  article.server.GetArticleUrl(article.id));
						break;
					case FLAG_DOWNLOAD_SD:
						DownloadFile(position, listFiles.typeContent.ordinal(), listFiles.GetListURLLite(0), listFiles.GetListFilename(),  article.server.GetArticleUrl(article.id));
						break;
					case FLAG_PLAY_AUDIO:
						PlayAudio(position);
						break;
					// The state is read again when the entry is clicked rather than taken from the
					// label, so the toggle follows the database at that moment.
					case FLAG_VIEVED: 
						if (dbHelper.IsViewed(article.server.typeServer.ordinal(), article.GetUniqueUrl(curFile.URLContent)))
							dbHelper.RemoveViewed(article.server.typeServer.ordinal(), article.GetUniqueUrl(curFile.URLContent));
						else
							dbHelper.AddViewed(article.server.typeServer.ordinal(), article.GetUniqueUrl(curFile.URLContent));
						notifyDataSetChanged();
						break;
					case FLAG_OPEN_EXT_APP:
						Utils.OpenURLExtApp(ctx, curFile.URLContent);
						break;
					case FLAG_PLAY_YOUTUBE:
						Utils.PlayYoutubeClip(ctx, curFile.URLContent);
						break;
					}
				}
			})
			.show();
	}

	/**
	 * Holds the child views of a file row so that rebinding a recycled row needs no findViewById
	 * calls.
	 */
	static class ViewHolderFile
	{
		public TextView filename;
		public TextView filesize;
		public TextView format;
		public TextView length;
		public ImageButton btnOperation;
		public RelativeLayout btnChoise;
	};

	/**
	 * Holds the icon, title and description views of a folder or back row.
	 */
	static class ViewHolderFolder
	{
		public ImageView image_folder;
		public TextView title;
		public TextView description;
	};

	/**
	 * Holds the single thumbnail view of a photo row, whose size is reset on every bind.
	 */
	static class ViewHolderPhoto
	{
		public ImageView thumb;
	};
}
