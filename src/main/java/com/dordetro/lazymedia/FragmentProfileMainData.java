/*
 * Shows and edits a profile's name and its four media folder paths (video, audio, text,
 * application). newInstance puts the profile's values into the arguments bundle. onActivityCreated
 * looks the views up in the host activity, fills them from saved state if there is any or else
 * from those arguments, and then registers itself with ActivityProfileEdit. Each folder button
 * opens ActivitySelectDir with its current label as the starting path. onActivityResult writes the
 * returned path back onto the matching button, so the button labels hold the chosen paths, and
 * onSaveInstanceState copies them and the name under the same keys the arguments use.
 */
package com.dordetro.lazymedia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

// УПРАВЛЕНИЕ ОСНОВНЫМИ ДАННЫМИ ПРОФИЛЯ
// ----------------------------------------------------------------------------
public class FragmentProfileMainData extends Fragment implements View.OnClickListener
{
    /**
     * Request codes for startActivityForResult. onActivityResult maps each one back to one of the
     * four folder buttons, so the values must stay distinct.
     */
    static final int RESULT_VIDEO = 100;
    static final int RESULT_AUDIO = 101;
    static final int RESULT_TEXT = 102;
    static final int RESULT_APPLICATION = 103;
    
    /**
     * The label text of each folder button is the selected path, not a caption. These fields are
     * assigned only in onActivityCreated, so they are null before that callback runs.
     */
    public Button folder_video;
    public Button folder_audio;
    public Button folder_text;
    public Button folder_app;
    public EditText name;
    
    /**
     * Copies the profile's name and four paths into the arguments under keys that
     * onActivityCreated and onSaveInstanceState reuse. A saved bundle and the arguments can
     * therefore be read the same way.
     */
    public static FragmentProfileMainData newInstance(Profile profile) {
        FragmentProfileMainData f = new FragmentProfileMainData();
 
        Bundle args = new Bundle();
        args.putString("name", profile.name);
        args.putString("folder_video", profile.path_video);
        args.putString("folder_audio", profile.path_audio);
        args.putString("folder_text", profile.path_text);
        args.putString("folder_app", profile.path_app);
        f.setArguments(args);
 
        return f;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_main, container, false);
    }    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Views are looked up on the host activity rather than on this fragment's own view, so
        // these ids must be present in the activity's hierarchy by this point.
        name = (EditText) getActivity().findViewById(R.id.name);

        folder_video = (Button) getActivity().findViewById(R.id.folder_video);
        folder_audio = (Button) getActivity().findViewById(R.id.folder_audio);
        folder_text = (Button) getActivity().findViewById(R.id.folder_text);
        folder_app = (Button) getActivity().findViewById(R.id.folder_app);
        
        // State saved by onSaveInstanceState takes priority over the arguments, which keeps typed
        // edits and picked folders across recreation.
        if (savedInstanceState != null) {
            name.setText(savedInstanceState.getString("name"));
            folder_video.setText(savedInstanceState.getString("folder_video"));
            folder_audio.setText(savedInstanceState.getString("folder_audio"));
            folder_text.setText(savedInstanceState.getString("folder_text"));
            folder_app.setText(savedInstanceState.getString("folder_app"));
        } else {
            Bundle arg = getArguments();
            name.setText(arg.getString("name"));
            folder_video.setText(arg.getString("folder_video"));
            folder_audio.setText(arg.getString("folder_audio"));
            folder_text.setText(arg.getString("folder_text"));
            folder_app.setText(arg.getString("folder_app"));
        }
        
        // One listener serves all four buttons, and onClick tells them apart by view id.
        folder_video.setOnClickListener(this);
        folder_audio.setOnClickListener(this);
        folder_text.setOnClickListener(this);
        folder_app.setOnClickListener(this);

        // Линкуем формы
        ((ActivityProfileEdit)  getActivity()).linkFragmentProfileMainData(this);
        
    }    
    
    @Override
    public void onClick(View v) {
        // Each case passes the button's current label as the "path" extra, so the directory picker
        // starts from the folder already chosen. The request code records which button receives
        // the result, and ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.folder_video:
                Intent videoIntent = new Intent(getActivity(), ActivitySelectDir.class).putExtra("path", ((Button) getActivity().findViewById(R.id.folder_video)).getText());
                startActivityForResult(videoIntent, RESULT_VIDEO);
                break;
            case R.id.folder_audio:
                Intent audioIntent = new Intent(getActivity(), ActivitySelectDir.class).putExtra("path", ((Button) getActivity().findViewById(R.id.folder_audio)).getText());
                startActivityForResult(audioIntent, RESULT_AUDIO);
                break;
            case R.id.folder_text:
                Intent textIntent = new Intent(getActivity(), ActivitySelectDir.class).putExtra("path", ((Button) getActivity().findViewById(R.id.folder_text)).getText());
                startActivityForResult(textIntent, RESULT_TEXT);
                break;
            case R.id.folder_app:
                Intent appIntent = new Intent(getActivity(), ActivitySelectDir.class).putExtra("path", ((Button) getActivity().findViewById(R.id.folder_app)).getText());
                startActivityForResult(appIntent, RESULT_APPLICATION);
                break;        
        }
    }
 
    @Override 
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is applied, so a cancelled picker leaves the label unchanged. The
        // returned "path" extra replaces the label of the button that matches the request code;
        // for example RESULT_AUDIO (101) updates folder_audio.
        if(resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            switch (requestCode) {
                case RESULT_VIDEO: 
                        ((Button) getActivity().findViewById(R.id.folder_video)).setText(extras.getString("path"));
                        break;
                case RESULT_AUDIO: 
                        ((Button) getActivity().findViewById(R.id.folder_audio)).setText(extras.getString("path"));
                        break;
                case RESULT_TEXT: 
                        ((Button) getActivity().findViewById(R.id.folder_text)).setText(extras.getString("path"));
                        break;
                case RESULT_APPLICATION: 
                        ((Button) getActivity().findViewById(R.id.folder_app)).setText(extras.getString("path"));
                        break;                
            }          
        }        
    }  
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Reads the current texts from the views, so picked paths and a typed name survive
        // recreation. The keys match the ones read back in onActivityCreated.
        savedInstanceState.putString("name", ((EditText) getActivity().findViewById(R.id.name)).getText().toString());
        savedInstanceState.putString("folder_video", ((Button) getActivity().findViewById(R.id.folder_video)).getText().toString());
        savedInstanceState.putString("folder_audio", ((Button) getActivity().findViewById(R.id.folder_audio)).getText().toString());
        savedInstanceState.putString("folder_text", ((Button) getActivity().findViewById(R.id.folder_text)).getText().toString());
        savedInstanceState.putString("folder_app", ((Button) getActivity().findViewById(R.id.folder_app)).getText().toString());
    }     
}
