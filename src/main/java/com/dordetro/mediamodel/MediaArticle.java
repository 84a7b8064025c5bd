/*
 * Holds one article's media files, sorted by content type into separate lists, plus a history of
 * folder URLs for moving through nested file lists, and helpers that pull direct media links out
 * of embedded-player pages. Callers route each parsed element through AddAutocheck, which picks a
 * list by file extension, and each list's Add decodes and flattens the file name before storing
 * it. Folder navigation shares the history stack and the current folder URL: GetNextLevelList
 * pushes the current URL, GetRootLevelUpList pops one level, GetRootLevelList pops to the bottom,
 * and InitHistoryStack resets both. The base Parse, GetURLFolder and GetUniqueUrl do nothing or
 * return a fixed value.
 */
package com.dordetro.mediamodel;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.dordetro.lazymedia.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.select.Elements;

public class MediaArticle extends MediaArticlePreview {
    public MediaStructure.Server server;
    public MediaTypes.TypeContent typeContent; //основной тип контента статьи
    public boolean checkRealTypeContent; //нужна подготовительная работа для определения типа контента
    public MediaArticleDescription articleDefinition; //расширенное описание статьи
    /**
     * One list per content type. Files with no recognised extension go to the last list, which is
     * typed as unknown.
     */
    public MediaListFiles Videos = new MediaListFiles(MediaTypes.TypeContent.video);
    public MediaListFiles Photos = new MediaListFiles(MediaTypes.TypeContent.photo);
    public MediaListFiles Audio = new MediaListFiles(MediaTypes.TypeContent.audio);
    public MediaListFiles Text = new MediaListFiles(MediaTypes.TypeContent.text);
    public MediaListFiles Application = new MediaListFiles(MediaTypes.TypeContent.application);
    public MediaListFiles Files = new MediaListFiles(MediaTypes.TypeContent.unknow);
    public MediaReviewAdapter reviewAdapter;

    /**
     * Folder URLs visited before the current one, most recent on top. It stays null until the
     * first push, and IsRootList treats null the same as empty.
     */
    Stack<String> HistoryListURL;
    String currentURLListFiles;

    /**
     * Drops the whole navigation history, so the given URL becomes a root level again.
     */
    public void InitHistoryStack(String _curURLListFiles) { //текущий URL для списка файлов
        HistoryListURL = null;
        currentURLListFiles=_curURLListFiles;
    }

    public MediaArticle(MediaStructure.Server _server, String _id) {
        this.server = _server;
        this.id = _id;
        this.checkRealTypeContent = false;
        this.typeContent = MediaTypes.TypeContent.unknow;
        this.articleDefinition = new MediaArticleDescription();
        InitHistoryStack(""); //текущий путь
    }

    public void Parse(OnLoadArticle loadArticleListener)
    {
        //  выполняем в дочернем классе, потому как все зависит от рецепта сайта
    }

    /**
     * Wraps a lazily created list of elements tagged with one content type.
     */
    public class MediaListFiles{ //Список медиа файлов
        public MediaTypes.TypeContent typeContent;
        public ArrayList<MediaElement> Files;


        public MediaListFiles(MediaTypes.TypeContent _typeContent) {
            this.typeContent = _typeContent;
            // The backing list is created on the first Add or AddAll, so every reader has to allow
            // for null.
            this.Files = null;
        }

        public void Clear()
        {
            if(Files!=null)
                Files.clear();
        }

        public void Add(MediaElement item)
        {
            if(Files==null)
                Files = new ArrayList<MediaElement>();
            // A name that fails to decode stays in its raw form and still goes through the
            // separator replacement below.
            try {
                item.filename = URLDecoder.decode(item.filename, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Turns separators and colons into dots so the name has no path parts. Spaced
            // forms are replaced first, so "Season 1 / Ep 2" becomes "Season 1.Ep 2". Decoding
            // runs before the replacements, so an encoded separator is replaced too.
            item.filename = item.filename.replace(" / ", ".").replace("/", ".").replace(" \\ ", ".").replace("\\", ".").replace(":", ".");
            Files.add(item);
        }

        public void AddAll(ArrayList<MediaElement> items)
        {
            // The names are rewritten in place in the caller's list before its elements are copied
            // over.
            if(Files==null)
                Files = new ArrayList<MediaElement>();
            // A name that fails to decode keeps its raw form, and its separators are still replaced.
            for(int i=0;i<items.size();i++)
            {
                try {
                    items.get(i).filename = URLDecoder.decode(items.get(i).filename, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                items.get(i).filename = items.get(i).filename.replace(" / ", ".").replace("/", ".").replace(" \\ ", ".").replace("\\", ".").replace(":", ".");
            }

            Files.addAll(items);
        }

        public MediaElement Get(int i)
        {
            // An index at or past the end returns null instead of throwing.
            return i < Files.size() ? Files.get(i) : null;
        }

        public boolean IsEmpty()
        {
            return Files==null || Files.size()==0;
        }

        public int GetSize()
        {
            // Goes through IsEmpty so that a list that was never filled reports 0 instead of
            // failing on null.
            return IsEmpty() ? 0 : Files.size();
        }

        //Получаем список URL файлов
        public ArrayList<String> GetListURL()
        {
            ArrayList<String> result = new ArrayList<String>();
            // Only entries typed as files are included, so entries of other record types are
            // skipped and the result can be shorter than GetSize.
            for (MediaElement item: Files)
                if(item.typeRecord== MediaTypes.TypeFile.file) result.add(item.URLContent);
            return result;
        }

        //Получаем список URL файлов
        public ArrayList<String> GetListURL(int startPos)
        {
            ArrayList<String> result = new ArrayList<String>();
            for (int i=startPos;i< Files.size();i++)
                if(Files.get(i).typeRecord== MediaTypes.TypeFile.file) result.add(Files.get(i).URLContent);
            return result;
        }

        //Получаем список URL раняя качетсва
        public ArrayList<String> GetListURLLite(int startPos)
        {
            ArrayList<String> result = new ArrayList<String>();
            for (int i=startPos;i< Files.size();i++)
                if(Files.get(i).typeRecord== MediaTypes.TypeFile.file) result.add(Files.get(i).URLContentLite);
            return result;
        }

        //Получаем список URL для торрентов
        public ArrayList<String> GetListURLTorrent()
        {
            ArrayList<String> result = new ArrayList<String>();
            // An entry is included only if it is a file and also has a non-empty torrent URL.
            for (MediaElement item: Files)
                if(item.typeRecord== MediaTypes.TypeFile.file && !item.URLTorrent.equals("")) result.add(item.URLTorrent);
            return result;
        }

        //Получаем список имен файлов
        public ArrayList<String> GetListFilename()
        {
            ArrayList<String> result = new ArrayList<String>();
            for (MediaElement item: Files)
                if(item.typeRecord== MediaTypes.TypeFile.file) result.add(item.filename);
            return result;
        }
    }


    //Событие окончания парсинга запроса
    public interface OnLoadArticle {
        public void AfterParce(Integer result);
    }

    @SuppressLint("NewApi")
    protected void RunParceTask(AsyncTask<Void, Void, Integer> curTask) {
        // From Honeycomb on, execute() runs tasks one after another, so the thread pool lets
        // several parse tasks run at the same time, while older versions fall back to plain
        // execute().
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.HONEYCOMB)
            curTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            curTask.execute();
    }

    //Проверяем, является ли список корневым
    public boolean IsRootList()
    {
        // Root when no history exists yet or every pushed level has been popped.
        return HistoryListURL==null ? true : HistoryListURL.empty();
    }

    //Получаем корневой каталог
    public String GetRootLevelList()
    {
        // Pops down to the bottom entry, which is the URL saved before the first descent. For
        // example, after pushes of "", "a" and "b" this returns "" and leaves the stack empty.
        String result = HistoryListURL.pop();
        //В используются только текущие уровени, если были подкаталоги - удаляем и их
        while (!HistoryListURL.empty())
            result = HistoryListURL.pop();

        currentURLListFiles = result;
        return result;
    }

    //Получаем верхний каталог
    public String GetRootLevelUpList()
    {
        // Steps back only one level. For example, after pushes of "", "a" and "b" it returns "b"
        // and leaves "" and "a" on the stack.
        String result = HistoryListURL.pop();
        currentURLListFiles = result;
        return result;
    }

    //Получение списка медиа файлов следующего уровня
    public void GetNextLevelList(int curLevel, String currentFolder, boolean isSlideShow, String nextLevelURL, MediaTypes.TypeContent selectedType, OnLoadListMedia OnFininshParseList) {
        // History is recorded only in slide-show mode, and in that mode the next-level URL becomes
        // the current one.
        if(isSlideShow)
        {
            //Запоминаем текущий путь в стэке для следующего вызова
            if(HistoryListURL==null)
                HistoryListURL = new Stack();
            HistoryListURL.push(currentURLListFiles);
            currentURLListFiles=nextLevelURL;
        }

    }

    public interface OnLoadListMedia { //для вызова из адаптера
        public void AfterParce(int result);
        ;
    }

    //Предобработка URL если требуется
    public String GetURLFolder(String selectetURL)
    {
        return "";
    }

    //Получаем список URL для полноэкранной галереи
    public ArrayList<String> getGalleryURLList() {
        ArrayList<String> playlist = new ArrayList<String>();
        // Takes every photo entry's content URL without checking its record type, unlike
        // GetListURL.
        for(int i=0;i<Photos.Files.size();i++)
            playlist.add((Photos.Files.get(i).URLContent));
        return playlist;
    }

    /*Фильтр вставляемых контент в плейлист*/
    public void AddAutocheck(MediaElement curElement, String extension)
    {
        // The extension match must cover the whole string and is case-sensitive, so "MP4" falls
        // through to the unknown list. The optional letters let "mpeg4?" match both mpeg and
        // mpeg4, and "djvu?" both djv and djvu.
        if(curElement.isValid())
            if(extension.matches("avi|mp4|ts|mt|divx|mov|vob|mkv|flv|3gp|wmv|mpg|swf|rm|mpeg4?|iso"))
                Videos.Add(curElement);
            else if(extension.matches("png|jpg|jpeg|bmp|tif|pcx|tga"))
                Photos.Add(curElement);
            else if(extension.matches("mp3|flac|ogg|wma|aac|mmf|m4a|wav"))
                Audio.Add(curElement);
            else if(extension.matches("fb2|txt|doc|pdf|rtf|djvu?|epub"))
                Text.Add(curElement);
            else if(extension.matches("apk"))
                Application.Add(curElement);
            else
                Files.Add(curElement);
    }

    /*Фильтр вставляемых контент в плейлист*/
    public void AddAutocheck(MediaElement curElement)
    {
        // Takes the extension from the content URL rather than the file name.
        if(curElement.isValid())
            AddAutocheck(curElement, Utils.getExtension(curElement.URLContent));
    }


    //Получаем уникальный URL, если требуется фильтровать
    public String GetUniqueUrl(String txt_url) {
        return txt_url;
    }

    public String ParceVKTitle(String TxtURL, String Titlename) {
        String html = Utils.GetHTML(TxtURL, MediaConstants.USER_AGENT);
        try
        {
            // Group 1 captures the text of the video_title assignment after its opening quote. It
            // is trimmed and URL-decoded before use.
            String r = "var video_title = ['|\"](.+)?['|\"]";
            Pattern pattern = Pattern.compile(r, Pattern.MULTILINE);
            Matcher matcher = pattern.matcher(html);
            if (matcher.find())
                Titlename=URLDecoder.decode(matcher.group(1).trim(), "UTF-8");
        }
        catch (Exception ex){ex.printStackTrace();}
        // If nothing matches or an exception is thrown, the title passed in comes back unchanged.
        return Titlename;
    }

    //получения ссылки на rtd
    public MediaElement GetRtdruEmbed(String EmbedtxtLink) {
        // The playlist URL is the text between "playlistfile=" and "&repeat" in the embed link,
        // and an empty result means there is no link.
        String vidlink = Utils.substringPart(EmbedtxtLink,"playlistfile=","&repeat");
        if(!vidlink.equals("")) {
            try {
                String html = Utils.GetHTML(vidlink);
                MediaElement mediaFile = new MediaElement();
                mediaFile.URLContent = Utils.substringPart(html, "<media:content url=\"", "\"");
                // The file name is the page title plus the extension taken from the media URL.
                mediaFile.filename = Utils.substringPart(html,"<title>","</title>") + "."+Utils.getExtension(mediaFile.URLContent);
                mediaFile.format = "RTDRU";
                if (!mediaFile.URLContent.equals("")) return mediaFile;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    //получения ссылки на tvc
    public MediaElement GetTvcruEmbed(String vidtitle, String vidlink) {
        if(!vidlink.equals("")) {
            try {
                String html = Utils.GetHTML(vidlink);
                // The direct video URL is read from the html5 player configuration in the page.
                // Returning null when it is empty tells callers nothing was found.
                String prelink = Utils.substringPart(html,"html5 = {\"video\": \"","\"");
                MediaElement mediaFile = new MediaElement();
                mediaFile.URLContent = prelink;
                mediaFile.filename = vidtitle + ".mp4";
                mediaFile.format = "TVC.RU";
                if (!mediaFile.URLContent.equals("")) return mediaFile;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    //получения ссылки на videokub
    public MediaElement GetVideokubEmbed(String vidlink) {
        try
        {
            if(!vidlink.equals(""))
            {
                MediaElement mediaFile = new MediaElement();
                String html = Utils.GetHTML(vidlink);
                // The file URL is URL-decoded, and the name is built from the player's comment
                // field with a site suffix.
                mediaFile.URLContent = URLDecoder.decode(Utils.substringPart(html,"file:\"","\""),"UTF-8");
                mediaFile.filename =  Utils.substringPart(html,"comment:\"","\"") + " @ VideoKub.com";
                mediaFile.format = "VideoKub";
                if (!mediaFile.URLContent.equals("")) return mediaFile;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    //Фильтруем видео vk из текста
    public ArrayList<String> ParceVKFromText(String txtHTML)
    {
        ArrayList<String> playVK = new ArrayList<String>();
        String regex = "\"https?\\:\\/\\/(www\\.)?vk.[com|ru].*?video_ext.+?\"";
        Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE);
        // Collects each quoted vk link containing video_ext and strips its quote characters.
        Matcher matcher = pattern.matcher(txtHTML);
        while (matcher.find()) playVK.add( matcher.group().replace("\"",""));
        return playVK;
    }

    //Проверяем, есть ли в тексте ссылки на Youtube и если есть добавляем в список
    public void CheckYoutubeEmbed(Elements nodes, MediaListFiles playlist)
    {
        // Picks the iframes whose src attribute contains "youtube".
        Elements youtube_list = nodes.select("iframe[src*=youtube]");
        if(youtube_list.isEmpty()) return;

        //Add Youtube url
        for (int i = 0; i < youtube_list.size(); i++)
        {
            // Each iframe can produce several elements, and AddAll decodes and flattens their
            // names before adding them.
            ArrayList<MediaElement> youtubeMedia = Utils.GetYoutubeMediaElement(Utils.SoupGetAttr(youtube_list.get(i),"src"));
            playlist.AddAll(youtubeMedia);
        }
    }

}
