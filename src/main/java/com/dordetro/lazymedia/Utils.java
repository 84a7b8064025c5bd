/*
 * Static helpers for an Android media client: string slicing and jsoup element reading for scraped
 * pages, size, time and number formatting, launching players, viewers, share sheets and store
 * pages through intents, and blocking network calls that fetch pages, follow one redirect or read
 * YouTube JSON feeds. None of the helpers keep state between calls. The exception is the list form
 * of PlayVideo, which reads the player choice from the application's Setting and may overwrite it.
 * The network helpers (GetHTML, GetRedirectURL, isPackageInMarket and GetYoutubeMediaElement)
 * block until the server answers, so callers must run them off the Android main thread.
 */
package com.dordetro.lazymedia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetro.downloader.DownloaderService;
import com.dordetro.lib.ServerItem;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaElement;
import com.dordetro.mediamodel.MediaTypes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Utils extends Application {

    @SuppressWarnings("unused")
    public static void ShowToast(String msg, Context context) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    @SuppressWarnings("unused")
    public static void ShowToast(int msg, Context context) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    @SuppressWarnings("unused")
    public static void ShowToastRight(String msg, Context context) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    @SuppressWarnings("unused")
    public static String UpperFirstLetter(String s) {
        // An empty string returns early because substring(0, 1) would throw on it; a null argument
        // throws a NullPointerException.
        if (s.equals(""))
            return "";
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    @SuppressWarnings("unused")
    public static float RoundSum(float val) {
        // The BigDecimal holds the exact binary value of the float, which is rounded half-up to
        // two decimals and then turned back into the nearest float.
        BigDecimal bd = new BigDecimal(val);
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        return bd.floatValue();
    }

    public static void copyFile(File src, File dst) throws IOException {
        // transferTo copies the whole source size in one call; dst is created or truncated by
        // FileOutputStream before the copy starts.
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    @SuppressWarnings("unused")
    public static String getCurrentVersion(Context context) {
        // Any failure, such as the package lookup failing, is printed and leaves the empty string
        // as the result.
        String ver = "";
        try {
            ver = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ver;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings({ "unused", "deprecation" })
    public static int getWidth(Context mContext) {
        int width = 0;
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // From API 13 onward getSize fills a Point with the display size; older releases fall back
        // to the deprecated getWidth.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth(); // deprecated
        }
        return width;
    }

    @SuppressWarnings("unused")
    public static String shortStr(String str, int length) {
        // Returns the first length characters plus "..." only when the string is longer than
        // length; shortStr("abcdef", 3) gives "abc...".
        return str.length() > length ? str.substring(0, length) + "..." : str;
    }

    @SuppressWarnings("unused")
    public static int RepeatedStr(String str, String delimeter) {
        // delimeter is a regular expression, and trailing empty pieces are dropped by split;
        // "a,b,c" with "," gives 3.
        return str.split(delimeter).length;
    }

    @SuppressWarnings("unused")
    public static String substringTo(String str, char c, String adding) {
        // Cuts before the first occurrence of c and appends adding; without c the string is
        // returned unchanged and nothing is appended.
        int pos = str.indexOf(c);
        return pos > -1 ? str.substring(0, pos) + adding : str;
    }

    @SuppressWarnings("unused")
    public static String substringTo(String str, char c) {
        int pos = str.indexOf(c);
        // Unlike the overload above, pos > 0 treats a c at index 0 like no match, so the whole
        // untrimmed string comes back.
        return pos > 0 ? str.substring(0, pos).trim() : str;
    }

    @SuppressWarnings("unused")
    public static String substringTo(String str, String stoppedChars) {
        // stoppedChars is a regex; when the input consists only of delimiters, split yields no
        // parts and the input is returned as is.
        String[] parts = str.split(stoppedChars);
        return parts.length > 0 ? parts[0].trim() : str;
    }

    @SuppressWarnings("unused")
    public static String substringAfter(String str, char c) {
        int pos = str.indexOf(c);
        // Returns the trimmed text after the first c, or the whole untrimmed string when c does
        // not occur.
        return pos > -1 ? str.substring(pos + 1, str.length()).trim() : str;
    }

    @SuppressWarnings("unused")
    public static String substringAfter(String str, String c) {
        int pos = str.indexOf(c);
        // Skips the full length of c, so "key=value" with "=" gives "value".
        return pos > -1 ? str.substring(pos + c.length(), str.length()).trim()
                : str;
    }

    @SuppressWarnings("unused")
    public static String substringPart(String str, String from, String to) {
        // Returns "" when from is missing. When from is present but to is not, everything after
        // from, trimmed, is returned.
        String result = "";
        int pos = str.indexOf(from);
        if (pos > -1) {
            result = str.substring(pos + from.length(), str.length()).trim();
            pos = result.indexOf(to);
            if (pos > -1) {
                result = result.substring(0, pos).trim();
            }
        }
        return result;
    }

    @SuppressWarnings("unused")
    public static ArrayList<String> substringAllPart(String str, String from,
            String to) {
        // Each pass extracts the part after the first remaining from, then drops the text up to
        // and including that from; "a[1]b[2]" with "[" and "]" goes through "1]b[2]" and "2]" and
        // yields [1, 2].
        ArrayList<String> list = new ArrayList<String>();
        int pos = str.indexOf(from);
        while (pos > -1) {
            list.add(substringPart(str, from, to));
            str = str.substring(pos + from.length(), str.length()).trim();
            pos = str.indexOf(from);
        }
        return list;
    }

    @SuppressWarnings("unused")
    public static String CheckNull(String s, String defaultVal) {
        return s != null ? s : defaultVal;
    }

    @SuppressWarnings("unused")
    public static String SoupGetAttr(Element el, String attr) {
        // A null element yields "" rather than throwing, so chained jsoup selects can be read
        // without null checks.
        return el != null ? el.attr(attr) : "";
    }

    @SuppressWarnings("unused")
    public static String SoupGetText(Element el) {

        // ownText returns only the element's direct text, leaving out text inside child tags.
        return el != null ? el.ownText().trim() : "";
    }

    @SuppressWarnings("unused")
    public static String SoupGetText(Element el, boolean ignoreTags) {
        // With ignoreTags true, text() also gathers the text of all descendants; with false it
        // matches the single-argument SoupGetText.
        return el != null ? (ignoreTags ? el.text().trim() : el.ownText()
                .trim()) : "";
    }

    @SuppressWarnings("unused")
    public static String SoupGetItemText(Elements el, int index) {
        String s;
        int size = el.size();
        // An index outside the list makes el.get throw, which the empty catch turns into an empty
        // result.
        if (size > 0 && size >= index - 1) {
            s = "";
            try {
                s = SoupGetText(el.get(index));
            } catch (Exception e) {
            }
        } else
            s = "";
        return s;
    }

    // Собираем данные из Elements
    @SuppressWarnings("unused")
    public static String SoupGetGroupText(Elements el, String delimeter) {
        // Joins the trimmed own text of each non-null element with delimeter, adding it only after
        // the first piece; a later piece with no own text still adds a delimiter.
        String result = "";
        for (Element item : el) {
            if (item != null)
                result += (result.equals("") ? "" : delimeter)
                        + item.ownText().trim();
        }
        return result;
    }

    @SuppressWarnings("unused")
    public static String URLEncoder(String s) {
        try {
            // If encoding fails, the error is printed and the input is returned unencoded.
            s = URLEncoder.encode(s, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    @SuppressWarnings("unused")
    public static Integer StrToInt(String s) {
        Integer result = 0;
        try {
            // Any parse failure, including null, non-digits or values outside int range, yields 0,
            // so 0 cannot tell "zero" from "invalid".
            result = Integer.parseInt(s);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    @SuppressWarnings("unused")
    public static String ConvertBytes(Long n) {
        String s;
        if (n >= 0) {
            Long gb, mb, kb;
            // Right shifts divide by 2^30, 2^20 and 2^10. The figure after the dot is the
            // remainder in the next smaller unit, not a decimal fraction: 1610612736 bytes gives
            // gb 1, mb 1536 and "1.512Gb".
            gb = n >> 30;
            mb = n >> 20;
            kb = n >> 10;
            if (gb > 0)
                s = gb + "."
                        + (mb - gb * 1024) + "Gb";
            else if (mb > 0)
                s = mb + "."
                        + (kb - mb * 1024) + "Mb";
            else if (kb > 0)
                s = kb + "Kb";
            else
                s = n + "bytes";
        } else {
            // Negative sizes get a fixed text label instead of a number.
            s = "не определено";
        }
        return s;
    }

    public static String OnlyNumber(String str) {
        // \D matches every non-digit, so "+7 (123) 45" becomes "712345".
        return str.replaceAll("\\D", "");
    }

    @SuppressWarnings("unused")
    public static String getExtension(String filename) {
        String result = "";
        // Uses the last dot, so "a.tar.gz" yields "gz"; a name without a dot yields "".
        int pos = filename.lastIndexOf('.');
        if (pos > -1) {
            result = filename.substring(pos + 1, filename.length()).trim();
        }
        return result;
    }

    @SuppressWarnings("unused")
    public static String getFileWithoutExtension(String filename) {
        // Only the part after the last dot is removed, so "a.tar.gz" becomes "a.tar".
        int pos = filename.lastIndexOf('.');
        if (pos > -1) {
            filename = filename.substring(0, pos).trim();
        }
        return filename;
    }

    @SuppressWarnings("unused")
    public static String getFilenameFromUrl(String filename) {
        // Keeps everything after the last '/', including any query string; input without '/' is
        // returned untrimmed.
        int pos = filename.lastIndexOf('/');
        if (pos > -1) {
            filename = filename.substring(pos + 1, filename.length()).trim();
        }
        return filename;
    }
    
    /**
     * Возвращает URL c перенаправлением, если он есть
     * @param sourceUrl  - исходный URL
     * @return  URL
     */
    public static String GetRedirectURL(String sourceUrl, String ref) {
        URL url;
        String resultUrl = sourceUrl;
        HttpURLConnection ucon = null;
        try {
            url = new URL(sourceUrl);
            ucon = (HttpURLConnection) url.openConnection();
            // ref must not be null because equals is called on it; pass "" to send no Referer
            // header.
            if (!ref.equals(""))
                ucon.setRequestProperty("Referer", ref);
            // Turning off automatic following is what lets the 301/302 response and its Location
            // header be seen; getResponseCode sends the request.
            ucon.setInstanceFollowRedirects(false);
            if (ucon.getResponseCode() == 302
                    || ucon.getResponseCode() == 301) {
                // Only one hop is resolved; other status codes or any exception leave the source
                // URL as the result.
                resultUrl = ucon.getHeaderField("Location");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ucon != null)
                ucon.disconnect();
        }
        return resultUrl;
    }

    //Открываем плеер для просмотра ссылок
    // flagDefault - true  - Открыть плеер по умолчанию
    // flagDefault - false - всплывать диалоговое окно выбора плеера
    public static void PlayVideo(Context ctx,String url,boolean flagDefault) {
	    Intent intent = new Intent(
			  android.content.Intent.ACTION_VIEW,
			  Uri.parse(url));
	    intent.setDataAndType(Uri.parse(url), "video/*");
	    // NEW_TASK allows the call to start an activity from a non-activity Context.
	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    //Если плеер в настройке по умолчанию, то открываем его
	    //иначе диалоговое окно запуска плеера
	    if (flagDefault)
	    	ctx.startActivity(intent);
	    else	    	
	    	ctx.startActivity(Intent.createChooser(intent,
						"Смотреть с помощью..."));
    }
    
    
    public static void PlayVideo(Context ctx,ArrayList<String> urls) {
	    // VideoDefault selects the launch style: 1 shows a chooser, 2 starts the default handler,
	    // 3 sends the whole list to the package named in MXPlayerPackage.
	    Setting set=LazyMediaApplication.getInstance().GetSetting();
	    // With mode 3 and no package name, the mode is changed to 1 on the Setting object itself,
	    // so the change stays on that object after this call.
	    if (set.VideoDefault==3 && set.MXPlayerPackage.equals(""))
	    	set.VideoDefault=1;
	    // An empty list, or a mode other than 1 to 3, launches nothing.
	    if (urls.size()>0)
	    	switch (set.VideoDefault) {
	    	case 1: PlayVideo(ctx,urls.get(0),false);
	    		break;
	    	case 2: PlayVideo(ctx,urls.get(0),true);
	    		break;
	    	case 3: //its MXPlayer
			    	// Only mode 3 passes every URL: the first URL is the intent data and the full
			    	// array goes into the "video_list" extra.
			    	Uri[] listUri=new Uri[urls.size()];
			    	for(int i=0;i<urls.size();i++)
			    		listUri[i]= Uri.parse(urls.get(i));
			    	Intent intent = new Intent(Intent.ACTION_VIEW);
			    	intent.setDataAndType(listUri[0], "video/*");
			    	intent.setPackage(set.MXPlayerPackage);
			    	intent.putExtra("video_list", listUri);
			    	ctx.startActivity(intent);
			    	
				  
	    		break;	    	
	    	}
    }
    
    /**
     * The dialog is built as a bare ListView; a tap dismisses it and hands the tapped index to
     * onDefinitionListener.Apply.
     */
    public static void ShowListAdapter(Context ctx,boolean withChecked,String title,String[] list,int defaultPosition,final ActivityMain.OnDefinitionListener onDefinitionListener) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
	    final ListView listview = new ListView(ctx);
	    listview.setPadding(10, 10, 10, 10);
	    listview.setFadingEdgeLength(0);
	    if (withChecked) {
	    	listview.setAdapter(new ArrayAdapter<String>(ctx,android.R.layout.simple_list_item_single_choice, list));
	    	listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    	// In single-choice mode a negative defaultPosition marks the first row as checked.
	    	if (defaultPosition>-1)
	    	    listview.setItemChecked(defaultPosition,true);
	    	else
	    	    listview.setItemChecked(0,true);
	    } else {
	    	listview.setAdapter(new ArrayAdapter<String>(ctx,android.R.layout.simple_list_item_1, list));
	    	listview.setChoiceMode(ListView.CHOICE_MODE_NONE);
	    }
	    builder.setView(listview);
	    // The dialog is created before the listener is set, so the click handler can dismiss this
	    // same instance.
	    final Dialog dialog = builder.create();
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dialog.dismiss();
				onDefinitionListener.Apply(position);
			}
	    	
	    });
	    dialog.show();
    }
    
    
    /**
     * Получаем ссылку на ресурс темы по аттрибуту
     * @return идентификатор ресурса или 0
     */
    public static int getAttributFromTheme(Context ctx, int attr){
        int color;
	    try {
	        // Reads the theme declared for the application in the manifest, not whatever theme ctx
	        // currently has.
	        int themeId=ctx.getPackageManager().getPackageInfo(
	                ctx.getPackageName(), PackageManager.GET_META_DATA).applicationInfo.theme;
	        TypedArray a = ctx.getTheme().obtainStyledAttributes(themeId,
	                new int[] { attr });
	        // The attribute is read as a resource id; if it is missing, or any step throws, the
	        // result is 0.
	        color = a.getResourceId(0, 0);
	        a.recycle();
	    } catch (Exception e) {
	        e.printStackTrace();
	        color = 0;
	    }
	    return color;
    }
    
    //Кодируем номер группы,сервера и секции
    public static Integer EncodeIDSection(ServerItem si) {
		// Packs the three indexes into decimal digits: (server + 1) * 10000 + group * 100 +
		// section; server 2, group 3, section 4 gives 30304.
		return (si.ServerIndexOrType+1)*10000+si.GroupIndex*100+si.SectionIndex;
    }
    
    //Кодируем номер группы,сервера и секции
    public static Integer EncodeIDSection(int server,int group,int section) {
		// Same packing as the ServerItem overload; the +1 keeps server index 0 from vanishing into
		// the leading digits.
		return (server+1)*10000+group*100+section;
    }

    
    //Декодируем номер группы,сервера и секции
    public static ServerItem DecodeIDSection(Integer codedID) {
    	// Reverses EncodeIDSection: 30304 / 10000 = 3, (30304 - 30000) / 100 = 3 and the remainder
    	// is 4, giving server 2, group 3, section 4. The round trip holds only while group and
    	// section stay in 0..99.
    	Integer iServer=codedID/10000;
    	Integer iGroup=(codedID-iServer*10000)/100;
    	Integer iSection=codedID-iServer*10000-iGroup*100;
    	return new ServerItem(iServer-1, iGroup, iSection);
    }
    
    
    public static void Download(Context ctx,String url,String dir,String filename,String ref) {    	
    	DownloaderService.StartDownload(ctx, 0, url, dir,filename,ref);
    }
    
  //Просмотр контента 
    public static void OpenDownloads(Context ctx) {
    	// Starts the system downloads screen through its action string; nothing catches the case
    	// where no activity handles it.
    	Intent dm=new Intent("android.intent.action.VIEW_DOWNLOADS");
    	ctx.startActivity(dm);
    }
    
  //Возращает размер накопителя
    public static long TotalMemory(String path) {
        StatFs statFs = new StatFs(path);
        // Both values are cast to long before multiplying, so large volumes do not overflow int;
        // an invalid path throws here.
        return (((long)statFs.getBlockCount() * (long)statFs.getBlockSize()));
    }
    
    //Возвращает свободное место на накопителе
    public static long FreeMemory(String path) {
    	long Free=0;
		try {
			StatFs statFs = new StatFs(path);
	        // getAvailableBlocks counts only the blocks the app can use; any StatFs failure gives
	        // 0.
	        Free = (((long)statFs.getAvailableBlocks() * (long)statFs.getBlockSize()));
		} catch (Exception e) {
		}
        return Free;
    }
    
    public static String GetTimeStr(int time) {
	    // time is in milliseconds. GMT keeps the local offset out of the result, and whole hours
	    // drop away, so 3725000 ms gives "02:05".
	    DateFormat formatter = new SimpleDateFormat("mm:ss");
	    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		return formatter.format(new Date(time));
    }
    
    public static void setTextAndVisibility(TextView textView,String str) {
		// Does nothing if either argument is null. An empty string hides the view; any other text
		// shows it and sets that text.
		if ((textView!=null) && (str!=null))
		if (str.equals("")) 
	    	textView.setVisibility(View.GONE);
		else {
	    	textView.setVisibility(View.VISIBLE);
	    	textView.setText(str);
		}
    }
    
    
    public static Connection JsoupConnect(String URL) {
    	// Returns an unexecuted jsoup Connection with the app's user agent and timeout; the caller
    	// runs get() or post() on it.
    	return Jsoup.connect(URL)
    			.userAgent(MediaConstants.USER_AGENT)
    			.timeout(MediaConstants.CONNECTION_TIMEOUT)
    			;
    }
    
    
    public static Connection JsoupConnectAndroidAgent(String URL) {
    	// This variant sets no user agent, so jsoup sends its own, and it turns on redirect
    	// following explicitly.
    	return Jsoup.connect(URL)
    			.followRedirects(true)    			    			
    			.timeout(MediaConstants.CONNECTION_TIMEOUT)
    			;
    }
    
    
    public static void ShareIt(Context ctx,String title,String subjectShare,String textShare) {
		Intent sharingIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		// A plain-text ACTION_SEND shown through a chooser titled with title, so the user picks
		// the target app each time.
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,subjectShare);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,textShare);		    		
		ctx.startActivity(Intent.createChooser(sharingIntent,
				title));
    }
    
    public static void OpenURLExtApp(Context ctx,String urlfile) {
		try {
				Intent intent = new Intent(Intent.ACTION_VIEW);													
			    String type = MimeTypeMap.getSingleton()
			    		.getMimeTypeFromExtension(Utils.getExtension(urlfile));
			    if (type==null)
			    	type="*/*";
			    // Passing the text through URL and then URI makes malformed input throw; that is
			    // printed in the generic catch and nothing opens.
			    URL url= new URL(urlfile);
		        Uri uri = Uri.parse(url.toURI().toString());		        
			    intent.setDataAndType(uri, type);			
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    ctx.startActivity(Intent.createChooser(intent, "Открыть с помощью ..."));
		} catch (android.content.ActivityNotFoundException ex) {
			ShowToast("Не найдено внешнее приложение для файла", ctx);
		} catch (Exception e) {	
			e.printStackTrace();			
		}
    }
    
    public static void OpenFileExtApp(Context ctx,String path,String file) {
		    Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW);
		    String mimeType;	    
		    String extension = Utils.getExtension(file);	    	
		    // mimeType stays null when the extension is unknown, and it is passed to
		    // setDataAndType as is.
		    mimeType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);	
		    newIntent.setDataAndType(Uri.fromFile(new File(path, file)),mimeType);
		    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    try {
		    	ctx.startActivity(newIntent);
		    } catch (android.content.ActivityNotFoundException e) {
		    	ShowToast("Не найдено внешнее приложение для открытия файла", ctx);
		  }
    }

    
    public static boolean isPackageInMarket(String packageName){
        boolean inMarket = false;
         
        try {
            // Sends a blocking GET to the store's public details page; only a 200 answer counts as
            // listed, and any exception yields false.
            URL url = new URL("https://play.google.com/store/apps/details?id=" + packageName);

            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() == 200)
                    inMarket = true;
        } catch (Exception e) {
        	e.printStackTrace();
        }
         
        return inMarket;
    }
    
    public static boolean isMarketAvailable(final Context context){
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The search query is only there to form a market: URI that a store app can claim; any
        // matching activity counts as available.
        intent.setData(Uri.parse("market://search?q=foo"));
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        return list != null && !list.isEmpty();
    }

    public static void writeToFile(Context ctx, String data) {
	    try {
			// MODE_PRIVATE replaces any earlier content, so the file holds only the data from the
			// latest call.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(ctx.openFileOutput("lazymedia.log", Context.MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
			}
		    catch (IOException e) {
			    e.printStackTrace();
			}
		}

    /**
     * Decode/Encode УППОД
     * @param cryptStr - текст для кодирования
     * @param hash_from - начальный алфавит
     * @param hash_to - зашифрованный алфавит
     * @return строку ссылки
     */
    public static String UppodEncode(String cryptStr, String hash_from, String hash_to) {
    	char[] ar1 = hash_from.toCharArray();
		char[] ar2 = hash_to.toCharArray();
		// Swaps the first 26 characters of each alphabet in turn, using "___" as a temporary
		// marker; both alphabets need at least 26 characters. replaceAll treats each character as
		// a regex.
		for (int i = 0; i < 26; i++) {
		    String sar1 = String.valueOf(ar1[i]);
		    String sar2 = String.valueOf(ar2[i]);
		    cryptStr = cryptStr
			    .replaceAll(sar1, "___")
			    .replaceAll(sar2, sar1)
			    .replaceAll("___", sar2);
		}
		// Once the swaps are done, the text is decoded as Base64 and read as UTF-8; an encoding
		// error leaves "".
		byte [] data = Base64.decode(cryptStr, 0);		
		String s="";
		try {
			s=new String(data, "UTF-8");		  
		} catch (UnsupportedEncodingException e) {
			  };
		
		return s;
    }
    
    //Проверка подключения к сети android
    public static boolean hasInternetConnection(Context ctx) {
	    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm != null) {
		    // Reports true as soon as any network of any type is connected; with no
		    // ConnectivityManager or no entries, the result is false.
		    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		    if (netInfo != null)
		    {
		        for (NetworkInfo ni : netInfo)
		        {		        	
		            if (ni.isConnected())		            	
		                return true;
		        }
		    }
	    }
		return false;
    }
    
  //Проверка WiFi подключения к сети android
    public static boolean hasWifiInternetConnection(Context ctx) {
	    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm != null) {
		    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		    if (netInfo != null)
		    {
		        for (NetworkInfo ni : netInfo)
		        {		        	
		            // Matches on the type name "WIFI", ignoring case, and needs that network to be
		            // connected as well.
		            if ((ni.getTypeName().equalsIgnoreCase("WIFI")) && (ni.isConnected()))		            	
		                return true;
		        }
		    }
	    }
		return false;
    }
    
    //Получить полный путь
    public static String FullUrl(String url,String prefix) {
    	// Leaves only absolute http or https URLs untouched; everything else, relative paths
    	// included, has prefix put before it.
    	if (!url.startsWith("http://") && !url.startsWith("https://"))    		
    		url=prefix+url;
    	return url;
    }
    
    //Конвертируем html в строку
    public static String Html2Text(String html) {
    	// Parses the fragment as a full HTML document and returns its text with all tags removed
    	// and whitespace collapsed.
    	return Jsoup.parse(html).text();
    }
    
    //секунды в формат ЧЧ:ММ:СС
    public static String GetFormattedTime(int sec) {
	    TimeZone tz = TimeZone.getTimeZone("GMT");
	    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
	    df.setTimeZone(tz);
	    // Seconds become milliseconds in int arithmetic and are shown in GMT as hours, minutes and
	    // seconds; 3725 gives "01:02:05".
	    return df.format(new Date(sec*1000));
    }
    
    //Получаем список MediaElement с youtube
    //на вход приходит ссылка на плейлист или встроенное видео
    public static ArrayList<MediaElement> GetYoutubeMediaElement(String youtubeURL) {
    	ArrayList<MediaElement> result = new ArrayList<MediaElement>();
		 try {
			// A playlist link is read as a feed of entries, and an embed link as a single entry;
			// any other URL returns an empty list.
			if (youtubeURL.contains("videoseries?list=")) {
				// The playlist id is the text between "videoseries?list=" and the next "&", or the
				// rest of the URL if no "&" follows.
				final String youtubePlaylist=substringPart(youtubeURL, "videoseries?list=", "&");
				String jsonStr = GetHTML("http://gdata.youtube.com/feeds/api/playlists/"
						+ youtubePlaylist + "?v=2&alt=json");
				if (jsonStr.length() > 0) {
					JSONObject jsonRoot = new JSONObject(jsonStr);
					JSONArray jsonMediaGroupArray=jsonRoot.getJSONObject("feed").getJSONArray("entry");
					for(int i=0;i<jsonMediaGroupArray.length();i++) {
					    // Each feed entry holds its player URL, title and duration under
					    // media$group; entries that fail to parse are skipped.
					    JSONObject jsonMediaGroup = ((JSONObject) jsonMediaGroupArray.get(i)).getJSONObject("media$group");
					    MediaElement r =ParceYoutubeGroup(jsonMediaGroup); 
					    if (r!=null)
					    	result.add(r);
					}
				}
			} else if (youtubeURL.contains("embed/")) {
				final String youtubeID=substringPart(youtubeURL, "embed/", "?");
				String jsonStr = GetHTML("http://gdata.youtube.com/feeds/api/videos/"
						+ youtubeID + "?v=2&alt=json");
				if (jsonStr.length() > 0) {
					JSONObject jsonRoot = new JSONObject(jsonStr);					
					JSONObject jsonMediaGroup=jsonRoot.getJSONObject("entry").getJSONObject("media$group");
					MediaElement r =ParceYoutubeGroup(jsonMediaGroup); 
				    if (r!=null)
				    	result.add(r);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}				
		return result;
    }
    
    //Парсит группу 
    public static MediaElement ParceYoutubeGroup(JSONObject jsonMediaGroup) {
    	MediaElement me=null;
    	try {
		    // If any of the three fields is missing, JSONException leaves me null, and callers
		    // skip it.
		    String url=jsonMediaGroup.getJSONObject("media$player").getString("url");
		    String title = jsonMediaGroup.getJSONObject("media$title").getString("$t")+" @ YouTube";
		    Integer duration=jsonMediaGroup.getJSONObject("yt$duration").getInt("seconds");
		    me = new MediaElement();
		    // The title, with " @ YouTube" added, is URI-encoded before it is stored as the file
		    // name.
		    me.filename=Uri.encode(title);
		    me.URLContent=url;
		    me.length=Utils.GetFormattedTime(duration);
		    me.format="YouTube";
		    me.typeLink=MediaTypes.TypeLink.youtube_link;
    	} catch (JSONException e) {
			e.printStackTrace();
    	}
    	return me;
    }
    
    //Получим данные по URL в UTF-8
    public static String GetHTML(String sourceUrl) {
    	// Sends no User-Agent header of its own, so the HTTP client sends its default.
    	return GetHTML(sourceUrl,null);
    }
    
    //Получим данные по URL в UTF-8
    public static String GetHTML(String sourceUrl,String userAgent) {
		String result = "";
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpget = new HttpGet(sourceUrl);
			
			if (userAgent != null) {
				httpget.addHeader("User-Agent", userAgent);
			}
			final HttpResponse response = httpclient.execute(httpget);
			final HttpEntity entity = response.getEntity();
			final InputStream is = entity.getContent();			
			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(is), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			// result is assigned only after the whole body has been read, so any failure returns
			// "" rather than partial text.
			result = sb.toString();			
			is.close();			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the response stream and the connection on every path.
			httpclient.getConnectionManager().shutdown();
		}

		return result;
	}
    
    //Вызываем приложение для проигрывания клипов с Youtube
    public static void PlayYoutubeClip(Context ctx,String url) {
    	try {    
    		// No type or package is set, so the system picks whichever app handles the URL, such
    		// as a YouTube app or a browser.
    		ctx.startActivity(new Intent(
			  android.content.Intent.ACTION_VIEW,
			  Uri.parse(url)));
    	} catch (android.content.ActivityNotFoundException ex) {
    		ShowToast("Не найдено приложение для проигрывания клипа с YouTube", ctx);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public static boolean isPackageExisted(Context ctx,String targetPackage){
        PackageManager pm = ctx.getPackageManager();
        try {
            // The lookup throws NameNotFoundException when the package is not installed; otherwise
            // the info itself is not used.
            pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
    
    public static void OpenInMarket(Context ctx,String targetPackage) {
    	Intent intent;
		try {
			// Tries the store app first through the market: scheme, and on
			// ActivityNotFoundException falls back to the web details page.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + targetPackage));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		} catch (android.content.ActivityNotFoundException anfe) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + targetPackage));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
    }
}
