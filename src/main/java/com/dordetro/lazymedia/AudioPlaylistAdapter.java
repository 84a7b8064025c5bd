/*
 * Adapter that draws each playlist file name as a numbered row and marks the row whose position
 * equals the current track reported by the OnPlaylistListener callback. It uses a view holder so
 * inflated rows can be reused.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AudioPlaylistAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final ArrayList<String> filelist;
    AudioPlaylist.OnPlaylistListener playlistListenerRef;

    public AudioPlaylistAdapter(Context context, ArrayList<String> values,AudioPlaylist.OnPlaylistListener playlistListener)  {
        super(context, R.layout.playlist_item, values);
        this.context=context;
        this.filelist=values;
        this.playlistListenerRef=playlistListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View  rowView ;
        AudioPlaylistViewHolder viewHolder;
        // New rows are inflated once and their three text views cached in the tag; recycled rows
        // reuse the cached holder instead of looking the views up again.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.playlist_item, parent, false);
            viewHolder = new AudioPlaylistViewHolder();
            viewHolder.numbertrack     = (TextView)rowView.findViewById(R.id.numbertrack);
            viewHolder.filename        = (TextView) rowView.findViewById(R.id.filename);
            viewHolder.selected        = (TextView) rowView.findViewById(R.id.selected);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (AudioPlaylistViewHolder) rowView.getTag();
        }

        // Positions are zero-based, so the first row reads "#1".
        viewHolder.numbertrack.setText("#"+(position+1));
        viewHolder.filename.setText("\u266a"+filelist.get(position));

        // The current track is asked on every draw, so notifyDataSetChanged is enough to move the
        // bold text and the marker to a new track.
        if ( playlistListenerRef.GetCurrentTrack()==position) {
            viewHolder.filename.setTypeface(null, Typeface.BOLD);
            viewHolder.selected.setVisibility(View.VISIBLE);
        }   else {
            viewHolder.filename.setTypeface(null, Typeface.NORMAL);
            viewHolder.selected.setVisibility(View.GONE);
        }
        return rowView;
    }

    static class AudioPlaylistViewHolder {
        TextView  numbertrack;
        TextView  filename;
        TextView  selected;
    }
}
