/*
 * Keeps the app's shared objects for the whole process: an image loader, the media data store, two
 * database helpers and the settings, each held in a static field and created on first request.
 * onCreate records the instance for getInstance, configures the image loader from the current
 * settings and creates the download directory. The class also opens the article and article-list
 * screens with their extras, passes a one-shot profile-reload flag between screens, and caches
 * whether a content provider confirmed an ad-free key.
 */
package com.dordetro.lazymedia;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.dordetro.downloader.DownloaderDBHelper;
import com.dordetro.mediamodel.MediaStructure;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LazyMediaApplication extends Application {
	
	public static final String PROVIDER_NAME = "com.lazycatsoftware.donate.authorization";
	/**
	 * Static, so every caller shares one instance for the life of the process.
	 */
	private static DBHelper dbHelper=null;
	private static ImageLoader imageLoader=null;
	private static DisplayImageOptions imageLoaderOptions;
	private static MediaStructure mediaStructure = null;
	private static Setting setting = null;
	private static DownloaderDBHelper downloadreDBHelper = null;
	private static boolean needProfileReload=false;
	private static int MAX_FILE_CACHE_SIZE=30 * 1024 * 1024;
	/**
	 * Assigned in onCreate; getInstance returns null before that.
	 */
	private static LazyMediaApplication me;
	/**
	 * Three-state cache for isAdFree: -1 means not yet checked, 0 means not confirmed and 1 means
	 * confirmed.
	 */
	int flagAdFree=-1;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// This must be set before InitImageLoader runs, because that method calls me.GetSetting().
		me=this;
		InitImageLoader();
		// Создаем дирректорию для закачек, если её нет
		try {
			// Any failure while creating the download directory is swallowed, so startup
			// continues.
			File dirfile = new File(Profile.DEFAULT_DAWNLOAD_PATH);
			if (!dirfile.exists()) {
				dirfile.mkdir();
			}
		} catch (Exception e) {
		}
	}
	
	public static LazyMediaApplication getInstance(){
		return me;
    }

	public void StopImageLoader() {
		
	}

	public void InitImageLoader() {
		// ImageLoader - это обертка для быстро кэширования и показа изображений
		// Начальный инит
		if (imageLoader!=null)imageLoader.destroy();
		imageLoader = ImageLoader.getInstance();
		// Обработчики для кэш файлов на 30мб внутренней памяти
		me.GetSetting();
		int aDelay=Setting.AnimationDelay;
		// A positive delay fades images in over that many milliseconds and shows a loading stub; a
		// delay of zero or less shows images without animation over a transparent stub.
		if (aDelay>0){
			// Параметры по-умолчанию для загрузки данных с анимацией
			imageLoaderOptions = new DisplayImageOptions.Builder()
					.showImageOnFail(android.R.color.transparent)
					.showImageForEmptyUri(android.R.color.transparent)
					.showStubImage(R.drawable.loading)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.displayer(new FadeInBitmapDisplayer(aDelay))
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		else{
			// Параметры по-умолчанию для загрузки данных без анимации
			imageLoaderOptions = new DisplayImageOptions.Builder()
					.showStubImage(android.R.color.transparent)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		
		// Up to four images download in parallel, while images already in the cache are served by
		// one separate thread.
		Executor downloadExecutor = Executors.newFixedThreadPool(4);
		
		Executor cachedExecutor = Executors.newSingleThreadExecutor();

		// Вычисление количества мегабайт памяти, доступных на устройстве
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass();
		// выдираем только 12,5% от памяти, остальное оставим системным
		// приложениям
		int memoryCacheSize = 1048576 * memClass / 8;

		// The disk cache lives in the app cache directory and is capped at MAX_FILE_CACHE_SIZE,
		// 31,457,280 bytes; the downloader configured below allows 5 seconds to connect and 30
		// seconds to read.
		File cacheDir = StorageUtils.getCacheDirectory(this);

		// Инициализируем глобальный конфиг Универсального загрузчика изображений
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.taskExecutor(downloadExecutor)
				.taskExecutorForCachedImages(cachedExecutor)
				.memoryCache(new UsingFreqLimitedMemoryCache(memoryCacheSize))
				.discCache(
						new TotalSizeLimitedDiscCache(cacheDir,
								MAX_FILE_CACHE_SIZE))
				.imageDownloader(new BaseImageDownloader(this, 5000, 30000))
				.defaultDisplayImageOptions(imageLoaderOptions)
				.build();
		// Инициализация Универсального Загрузчика Изображений с помощью
		// сконструированной конфигурации
		imageLoader.init(config);
	}

	/*
	 * Возвращение ImageLoader для загрузки картинок в разные активити
	 */
	public ImageLoader GetImageLoader() {
		// Initializes the loader here if it was never set up.
		if (imageLoader==null)InitImageLoader();
		return imageLoader;
	}
	
	/*
	 * Функция для загрузки изображений, в виде тампа preview
	 */
	public void LoadImage(ImageView v,String url){
		// Uses the static loader directly, so InitImageLoader must already have run, which
		// onCreate ensures. The CENTER scale type shows the stub unscaled while the image loads,
		// and CENTER_CROP fills the view once the bitmap arrives.
		imageLoader.displayImage(url,v,imageLoaderOptions, new ImageLoadingListener() {
			
			public void onLoadingStarted(String imageUri, View view) {
				if (view!=null)
				try{
					((ImageView)view).setScaleType(ImageView.ScaleType.CENTER);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {

			}
			
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (view!=null)
					try{
						((ImageView)view).setScaleType(ImageView.ScaleType.CENTER_CROP);
					}catch (Exception e){
						e.printStackTrace();
					}

			}
			
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}
	
	/**
	 * Основное хранилище данных
	 * 
	 * @return
	 */
	public MediaStructure GetMediaStructure() {
		// Created on the first call and then reused for the rest of the process.
		if (mediaStructure == null) {
			mediaStructure = new MediaStructure();
		}
		return mediaStructure;
	}
	/*
	 * Функция возвращает DBHelper, для работы с БД
	 */
	public DBHelper GetDBHelper(){
		// Same create-on-first-call pattern as the other getters.
		if (dbHelper==null){
			dbHelper=new DBHelper(this);
		}
		return dbHelper;
	}
	public DownloaderDBHelper GetDownloaderDBHelper(){
		if (downloadreDBHelper==null){
			downloadreDBHelper=new DownloaderDBHelper(this);
		}
		return downloadreDBHelper;
	}
	/*
	 * Функция возвращает Setting, для работы с настройками
	 */
	public Setting GetSetting(){
		if (setting==null){
			setting=new Setting(this);
		}
		return setting;
	}
	
	public void SetProfileReload(){
		// Sets a one-shot flag that isNeedProfileReload consumes.
		needProfileReload=true;
	}
	public boolean isNeedProfileReload(){
		// Read and clear: only the first call after SetProfileReload returns true, and later calls
		// return false until the flag is set again.
		boolean reload=needProfileReload;
		needProfileReload=false;
		return reload;
	}
	
	/*
	 * Функция открывает активити с показом статьи
	 */
	public void OpenArticle(Context ctx,int serverIndex,String id){
		StopImageLoader();
		// Built from the application context but started from ctx, with the server index and
		// article id passed as the "server" and "id" extras.
		Intent _article_intent = new Intent(getApplicationContext(),
				ActivityArticle.class);
		_article_intent.putExtra("server", serverIndex);
		_article_intent.putExtra("id", id);
		ctx.startActivity(_article_intent);
	}
	
	/*
	 * Функция открывает активити со списком статей
	 */
	public void OpenArticlesList(Context ctx,int serverIndex,String id_article,int typeContent,String articleTitle,String articleThumb,int numArticles){
		StopImageLoader();
		// Passes the server index, article id, title, content type, thumbnail and article count as
		// extras to the list screen.
		Intent _intent = new Intent(getApplicationContext(),
				ActivityArticlesList.class);
		_intent.putExtra("server", serverIndex);
		_intent.putExtra("id", id_article);
		_intent.putExtra("article_title", articleTitle);
		_intent.putExtra("type_content", typeContent);
		_intent.putExtra("article_thumb", articleThumb);
		_intent.putExtra("num_articles", numArticles);
		ctx.startActivity(_intent);
	}
	
	public boolean isAdFree(boolean clearFlag){
		// When clearFlag is true, the provider is queried again instead of using the cached
		// answer.
		if (clearFlag)flagAdFree=-1;
		if (flagAdFree==-1){
			try{
	    		// Запрашиваем токен для проверки
	    		flagAdFree=0;
	    		String request = UtilsCrypt.getProviderRequest();
	    		Uri LAZYCAT_CONTENT_URI = Uri.parse("content://"+PROVIDER_NAME+"/key/"+request);
	    		Cursor c = getContentResolver().query(LAZYCAT_CONTENT_URI, null, null, null, null);
				// The app counts as ad-free only when the first column of the provider's first row
				// equals the key computed locally for the same request string.
				if ((c.moveToFirst()) && (c.getString(0).equals(UtilsCrypt.getProviderKey(this,request)))){
					flagAdFree=1;
				}
	    	}
	    	catch(Exception e){
	    		e.printStackTrace();
	    	} 
		}
		// Both -1 and 0 give false.
		return flagAdFree>0;
	}

}
