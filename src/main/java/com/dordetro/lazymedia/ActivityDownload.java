/*
 * Lets the user pick which files to download into a chosen folder, from parallel lists of URLs and
 * names passed in through the launching intent. The activity owns the selection map and hands the
 * same map to the inner adapter. The adapter draws one checkable row per file, updates the map
 * when a checkbox changes, and recomputes the summary of selected count, total size and free
 * space. File sizes arrive asynchronously from one background task per file and fill an array the
 * adapter reads. On the download button the adapter queues each checked file, and the activity
 * then closes and opens the downloader screen.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class ActivityDownload extends SherlockActivity implements ActionBarSherlock.OnCreateOptionsMenuListener, View.OnClickListener{
    /**
     * Filenames and Urls are parallel: index i of each describes the same file, and the adapter
     * indexes both by list position.
     */
    ArrayList<String> Filenames;
    ArrayList<String> Urls;
    /**
     * Keys are positions of checked rows; an unchecked position is removed rather than mapped to
     * false, so containsKey gives the checked state and size gives the count.
     */
    HashMap<Integer,Boolean> Checked;
    Button folder;
    TextView summary;
    TextView free;
    DownloadFilesAdapter downloadFilesAdapter;
    String ref;

    /**
     * Request code for the folder picker, matched again in onActivityResult.
     */
    static final int RESULT_FOLDER = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it takes effect on the views inflated
        // below.
        LazyMediaApplication.getInstance().GetSetting().SetCurrentTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        Checked = new HashMap<Integer, Boolean>();
        Bundle extras = getIntent().getExtras();
        Filenames = extras.getStringArrayList("list_files");
        Urls = extras.getStringArrayList("list_urls");
        ref = extras.getString("ref");
        ActionBar ab = getSupportActionBar();
        ab.setTitle("Закачка файлов");
        ab.setSubtitle(extras.getString("desc"));
        folder = (Button) findViewById(R.id.folder);
        summary = (TextView) findViewById(R.id.summary_selected);
        free = (TextView) findViewById(R.id.summary_all);
        ListView list = (ListView) findViewById(R.id.list);
        // On recreation the folder text and checked positions come from the bundle written by
        // onSaveInstanceState; on first start the folder is the current profile's path for the
        // content type and only the row at "pos" starts checked.
        if (savedInstanceState != null) {
            folder.setText(savedInstanceState.getString("folder"));
            int[] ch = savedInstanceState.getIntArray("checked");
            for(int i:ch){Checked.put(i, true);}
        } else {
            Profile profile = new Profile(this,LazyMediaApplication.getInstance().GetSetting().CurrentProfile);
            folder.setText(profile.GetPath(extras.getInt("type_content")));
            Checked.put(extras.getInt("pos"),true);
        }
        // The adapter receives this same Checked map object, so changes made by its checkboxes are
        // what onSaveInstanceState later reads through GetChecked.
        downloadFilesAdapter = new DownloadFilesAdapter(this,Urls,Filenames,Checked);
        list.setAdapter(downloadFilesAdapter);
        ((Button) findViewById(R.id.download)).setOnClickListener(this);
        folder.setOnClickListener(this);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public boolean onCreateOptionsMenu(Menu menu) {getSupportMenuInflater().inflate(R.menu.download, menu);return super.onCreateOptionsMenu(menu);}
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()){
            case android.R.id.home:finish();break;
            case R.id.im_select_all:
                downloadFilesAdapter.SelectAll();
                summary.invalidate();
                break;
            case R.id.im_unselect_all:downloadFilesAdapter.UnSelectAll();break;
            default:result = super.onOptionsItemSelected(item);
        }return result;
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putString("folder", folder.getText().toString());
        // Checked positions are saved as an int array because a bundle holds no map; onCreate
        // turns each one back into a map entry.
        outState.putIntArray("checked", downloadFilesAdapter.GetChecked());
        super.onSaveInstanceState(outState);
    }
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.folder:Intent selectDirIntent = new Intent(this, ActivitySelectDir.class)
                    .putExtra("path", folder.getText())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);startActivityForResult(selectDirIntent, RESULT_FOLDER);break;
            // Download reads the folder text at this moment, so queuing happens before finish and
            // before the downloader activity starts.
            case R.id.download:downloadFilesAdapter.Download();finish();startActivity(new Intent(this, ActivityDownloader.class));break;
            default:break;
        }}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            switch (requestCode) {
                // A new folder can have different free space, so the summary is recomputed.
                case RESULT_FOLDER:folder.setText(extras.getString("path"));downloadFilesAdapter.ShowSummary();break;
                default:break;
            }
        }
    }
    public class DownloadFilesAdapter extends BaseAdapter {
        ArrayList<String> listURL;
        ArrayList<String> listFilename;
        HashMap<Integer,Boolean> checkedItems;
        LayoutInflater inflater;
        Context ctx;
        /**
         * Content length per row, filled by WebFilesize; null means the query has not finished
         * yet, and 0 means it failed.
         */
        private Long[] sizes;

        public DownloadFilesAdapter(Context context,ArrayList<String> _listURL,ArrayList<String> _listFilename,HashMap<Integer,Boolean> _checkedItems){
            ctx = context;
            listURL = _listURL;
            listFilename = _listFilename;
            checkedItems = _checkedItems;
            // One background task per URL; each result is stored in onPostExecute, which runs on
            // the UI thread after this constructor has returned, so sizes already exists by then.
            for(int i=0;i<listURL.size();i++)
                new WebFilesize().execute(i);
            sizes = new Long[listURL.size()];
            // The summary is drawn at once while sizes are still unknown; unknown entries count as
            // zero until their tasks complete.
            ShowSummary();
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public long getItemId(int position) {return position;}
        public int getCount() {return listURL.size();}
        public String getItem(int position) {return listURL.get(position);}

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.download_item, null, false);
                holder = new ViewHolder();

                holder.position = (TextView) convertView.findViewById(R.id.position);
                holder.filename = (TextView) convertView.findViewById(R.id.filename);
                holder.size =(TextView) convertView.findViewById(R.id.size);
                holder.check = (CheckBox) convertView.findViewById(R.id.check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.position.setText("#"+(position+1));
            holder.filename.setText(listFilename.get(position));
            if(sizes[position]==null)
                holder.size.setText("Размер: уточняется...");
            else
                holder.size.setText("Размер: "+Utils.ConvertBytes(sizes[position]));
            // The position tag lets the listener read the row's current position, since recycled
            // views are rebound to different rows.
            holder.check.setTag(position);
            // The listener is replaced before setChecked below, so if setChecked changes the state
            // it fires this row's listener, which only puts or removes the same key and redraws
            // the summary.
            holder.check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                    Integer curPos = (Integer) buttonView.getTag();
                    if(isChecked)
                        checkedItems.put(curPos,true);
                    else
                        checkedItems.remove(curPos);
                    ShowSummary();
                }
            });
            if(checkedItems.containsKey(position))
                holder.check.setChecked(true);
            else
                holder.check.setChecked(false);

            return convertView;
        }

        /**
         * Each checked index is queued with the folder text at call time and the activity's ref;
         * the order follows HashMap iteration, not list order.
         */
        protected void Download() {
            for(int index:checkedItems.keySet())
                Utils.Download(ctx, listURL.get(index), folder.getText().toString(), listFilename.get(index),ref);
        }

        /**
         * Sums the known sizes of checked rows. For example, checked rows with sizes 1000 and null
         * give a total of 1000 and a count of 2. Free space is measured for the folder path as
         * currently shown on the button.
         */
        protected void ShowSummary() {
            Long fullsize = 0L;
            for(int index:checkedItems.keySet()){
                if(sizes[index]!=null)
                    fullsize += sizes[index];
            }
            String path = new File(folder.getText().toString()).getPath();
            summary.setText(checkedItems.size() + " ( "
                + Utils.ConvertBytes(fullsize)+ ")");
            Long freespace = Utils.FreeMemory(path);
            free.setText(Utils.ConvertBytes(freespace));
        }

        // Queries the content length of one file in the background
        private class WebFilesize extends AsyncTask<Integer, Void, Long> {
            private int index;
            protected Long doInBackground(Integer... args) {
                Long filesize;
                try {
                    index = args[0];
                    URL url = new URL(listURL.get(index));

                    URLConnection urlConnection = url.openConnection();

                    urlConnection.connect();
                    // getContentLength returns an int, -1 when the length is not known, and the
                    // value is widened to long unchanged.
                    filesize = (long) urlConnection.getContentLength();
                    if (urlConnection instanceof HttpURLConnection) ((HttpURLConnection) urlConnection).disconnect();
                } catch (Exception e) {
                    // Any failure, such as a malformed URL or a network error, records a size of
                    // 0, so the row stops showing the pending text.
                    filesize = 0L;
                }
                return filesize;
            }

            protected void onPostExecute(Long result) {
                // index was set in doInBackground; reading it here relies on AsyncTask running
                // doInBackground before onPostExecute.
                sizes[index] = result;
                // The summary only changes if this file is selected; the row text is refreshed
                // either way through notifyDataSetChanged.
                if(checkedItems.containsKey(index))
                    ShowSummary();
                notifyDataSetChanged();
            }
        }

        /**
         * Replaces the selection with every position from 0 to count-1, then redraws the rows so
         * their checkboxes follow the map.
         */
        public void SelectAll(){
            checkedItems.clear();
            for(int i=0; i<listURL.size();i++)
                checkedItems.put(i,true);
            ShowSummary();
            notifyDataSetChanged();
        }

        public void UnSelectAll(){
            checkedItems.clear();
            ShowSummary();
            notifyDataSetChanged();
        }
        /**
         * Copies the map's keys into an array in iteration order; an empty selection gives an
         * empty array.
         */
        public int[] GetChecked(){
            int[] result = new int[checkedItems.size()];
            int i=0;
            for(Integer key : checkedItems.keySet()){
                result[i] = key;
                i++;
            }
            return result;
        }

        /**
         * Caches a row's child views in the view tag, so getView skips repeated findViewById calls
         * on recycled rows.
         */
        class ViewHolder {
            public TextView filename;
            public TextView position;
            public TextView size;
            public CheckBox check;
        }
    }
}
