/*
 * Checks a downloads page for a newer app version and offers to download and install it.
 * doInBackground reads the advertised version, compares it with the installed one, then probes the
 * listed APK links for one larger than 1,000,000 bytes; onPostExecute turns its three-way result
 * into a toast or a confirmation dialog. On confirmation, StartDownload queues the file with
 * DownloadManager and registers onCompleteDownload, which launches the installer only after the
 * downloaded package passes isSignedAsInstalled.
 */
package com.dordetro.lazymedia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import java.net.URL;
import java.net.HttpURLConnection;
import java.util.Arrays;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LazyMediaUpdater extends AsyncTask<Void, Void, Boolean>{
	
	Context ctx;
	public static final String UPDATER_URL="http://updates.example/p/downloads.html";
	/**
	 * Set in doInBackground and read afterwards on the UI thread by the dialog and by
	 * StartDownload.
	 */
	String apkUrl;	
	String apkVersion;
	long apkLength;
	/**
	 * When false, the "check failed" and "no new version" toasts are not shown, so the user only
	 * sees a found update.
	 */
	boolean showMessage;
	// зарегистрирован ли приёмник завершения загрузки
	boolean startReceiver;
	
	public LazyMediaUpdater(Context _ctx,boolean _showMessage){
		ctx=_ctx;
		startReceiver=false;
		showMessage=_showMessage;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			Connection connect=Utils.JsoupConnect(UPDATER_URL);
			Connection.Response response=connect.execute();
			// A non-200 response reports "no update" rather than an error.
			if (connect.response().statusCode()!=200)return false;
			Document doc=response.parse();
			apkVersion=Utils.SoupGetText(doc.select("b[id=lazymedia_ver]").first());
			// Versions are compared number by number, so "1.10" is newer than "1.9", and a missing
			// number counts as 0.
			String[] newVer=apkVersion.split("\\."), curVer=Utils.getCurrentVersion(ctx).split("\\.");
			// Example: a new "2.0" against an installed "2" compares 2 with 2, then 0 with 0, so
			// cmp stays 0 and no update is offered. A non-numeric part makes parseInt throw, which
			// yields null.
			int cmp=0;
			for (int i=0;cmp==0 && i<Math.max(newVer.length,curVer.length);i++)
				cmp=Integer.compare(i<newVer.length?Integer.parseInt(newVer[i]):0,i<curVer.length?Integer.parseInt(curVer[i]):0);
			if (cmp<=0)return false;
			Elements urls=doc.select("ul[id=lazymedia_urls] a");
			// Links are tried in page order; the first whose reported length exceeds the threshold
			// wins, and its address stays in apkUrl.
			for (Element url:urls){
				apkUrl=Utils.SoupGetAttr(url, "href");
				URL apkSourceUrl = new URL(apkUrl);
				HttpURLConnection ucon = (HttpURLConnection) apkSourceUrl.openConnection();
				ucon.connect();
				// getContentLength returns -1 when the server sends no length, which fails the
				// size check in the same way as a small file.
				apkLength = ucon.getContentLength();
				ucon.disconnect();
				//проверяем размер файла
				if (apkLength>1000000){
					//все ок и можно обновляться
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// null: the check itself failed, which is not the same as no newer version
			return null;
		}
		// Reached when no link passed the size check or the page listed no links.
		return false;

	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// null means the check failed, true means an update is ready and false means there is no
		// update.
		if (result==null){
			if (showMessage)Utils.ShowToast("Не удалось проверить наличие новой версии.", ctx);
		}
		else if (result){
			// Нашли обновку
			new AlertDialog.Builder(ctx)
	        .setCancelable(true)
	        .setTitle("LazyMedia Update")
	        .setMessage("Найдена новая версия LazyMedia "+apkVersion+" размером "+Utils.ConvertBytes(apkLength) +". Скачать и установить?")
	        .setPositiveButton("Скачать", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	// Older systems open the downloads page in a browser instead of queuing the
	            	// download.
	            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            		StartDownload();
	            	}
	            	else{
	            		// Генерируем Intent для вызова системного браузера с адресом сайта
	            		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UPDATER_URL)));
	            	}
            }
	        }).setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	dialog.cancel();
	            }
	        }).show();
		}
		else{
			if (showMessage)Utils.ShowToast("Новой версии не обнаружено. У Вас стоит актуальная версия.", ctx);
		}
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void StartDownload(){
		/**
		 * Чтение завершения загрузки. Далее установка
		 */
		try{
			// The flag records a successful registration, so the receiver unregisters only once; a
			// registration error is ignored and the download is still queued.
			ctx.registerReceiver(onCompleteDownload, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			startReceiver=true;
		}
		catch(Exception e){}
		
		Uri latestVersionApk = Uri.parse(apkUrl);
		ctx.getExternalFilesDir(null).mkdirs();
		// Example: version 1.10 gives LazyMedia-ver1.10.apk in the public Downloads folder.
		String updateFileName="LazyMedia-ver"+apkVersion+".apk";
		DownloadManager.Request request = new DownloadManager.Request(latestVersionApk);
		request.setTitle(updateFileName)
	    	.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, updateFileName);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);    	
    	DownloadManager mgr = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
    	mgr.enqueue(request);
	}
	
	/**
	 * Проверяем, что скачанный пакет - это наше приложение, подписанное тем же ключом
	 */
	private static boolean isSignedAsInstalled(Context context, String apkPath){
		try{
			PackageManager pm = context.getPackageManager();
			// Returns true only when the archive can be read, both packages carry signatures, the
			// archive's package name matches this app, and the two signature arrays are equal
			// element by element in the same order; any exception gives false.
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0) return false;
			if (!context.getPackageName().equals(archive.packageName)) return false;
			return Arrays.equals(archive.signatures, installed.signatures);
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * По завершению загрузки - ставим обновку
	 */
	BroadcastReceiver onCompleteDownload=new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		    if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
		    	// The receiver removes itself on the first completion broadcast it handles.
		    	if (startReceiver)
		    		try {
		    			ctx.unregisterReceiver(onCompleteDownload);
		    			startReceiver=false;
		    		}
		    		catch(Exception e){}
		    	// -1 is the default when the broadcast carries no download id, and such broadcasts
		    	// are ignored.
		    	long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		 		if(id != -1){
		 			DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		 		    Cursor cursor = mgr.query(new DownloadManager.Query().setFilterById(id));
		 		    if (cursor.moveToFirst()) {
		 		        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
		 		        int status = cursor.getInt(columnIndex);
		 		        // Only a successful download goes on; for any other status the cursor is
		 		        // just closed.
		 		        if(DownloadManager.STATUS_SUCCESSFUL == status){
			 		        //возвращаем путь к скачанному файлу
			 		        String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			 		        Uri apkUri = Uri.parse(uriString);
			 		        // The installer starts only for a file with a local path whose package
			 		        // passes the signature comparison.
			 		        if (apkUri.getPath() != null && isSignedAsInstalled(context, apkUri.getPath())) {
				 		        //запускаем установку
				 		        Intent installIntent = new Intent(Intent.ACTION_VIEW);
				 		        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
				 		        context.startActivity(installIntent);
			 		        }
		 		        }          	           	        
		 		    }
		 		    cursor.close();
		 		}		    	
		    }
		}
	};
}
