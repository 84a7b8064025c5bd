/*
 * A collapsible server entry for a menu. setControl fills a header with the server's name, info
 * and content-type icons, then adds a bold title for each content group and a radio button for
 * each section to a RadioGroup. Clicking the control reports the server index and toggles the
 * group open or closed with animations; clicking an item decodes its view id and reports server,
 * group and section. Items and titles are also recorded by content type in RefViews and
 * RefViewsTitle, which Filter uses to show or hide them by type and by a list of hidden ids.
 * setControl must run before any click, since both handlers call listeners it stores.
 */
package com.dordetro.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordetro.lazymedia.LazyMediaApplication;
import com.dordetro.lazymedia.R;
import com.dordetro.lazymedia.Utils;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

import java.util.ArrayList;

//Внешний интерфейс элеменов меню. Главное меню - typeContent, дочерние элементы. MenuItems.
public class ControlServer extends FrameLayout {
	/**
	 * Every constructor ends in initControl, so the layout and the per-type lists exist however
	 * the view is created.
	 */
	public ControlServer(Context context) {
	super(context);
	initControl();
	}
	
	 public ControlServer(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        initControl();
	    }

	    public ControlServer(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        initControl();
	    }

	/**
	 * Position of this server in MediaStructure.Servers. Filter looks the server up by it and
	 * AddMenuItem packs it into item ids, which is why setControl sets it before adding any item.
	 */
	public int indexServer;
	/**
	 * Flips at the start of OpenMenuItems and CloseMenuItems, not when their animations end.
	 */
	public boolean isOpened;
	MediaStructure.OnServerMenuItemClickListener menuListener;
	MediaStructure.OnServerClickListener serverListener;
	RadioGroup menu;
	RelativeLayout title;
	
	/**
	 * Both arrays are indexed by TypeContent ordinal, with one slot for each constant ordered
	 * before unknow.
	 */
	View[] RefViewsTitle = new View[MediaTypes.TypeContent.unknow.ordinal()];
	/**
	 * Holds every item of one content type across all groups, in the order AddMenuItem added them.
	 * Filter uses the position in this list when it builds the ids it checks against the hidden
	 * list.
	 */
	ListViews[] RefViews = new ListViews[MediaTypes.TypeContent.unknow.ordinal()];
	
	private void initControl(){
		isOpened = false;
		
		// Each slot gets an empty list up front, so AddMenuItem and Filter can use listViews
		// directly. RefViewsTitle slots stay null until AddTitle fills them, which is why Filter
		// checks them for null.
		for(int i = 0; i < MediaTypes.TypeContent.unknow.ordinal(); i++){
			RefViews[i] = new ListViews();
		}
		
		// inflate with a non-null root attaches the layout to this view and returns that root, so
		// v is this control and the listener catches clicks on the whole control.
		View v = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.control_server, this);
		v.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The server listener hears about the click before the menu toggles.
				serverListener.menuClick(indexServer);
				if (isOpened) CloseMenuItems(); else OpenMenuItems();
		}});
		
		title = (RelativeLayout)findViewById(R.id.title);
		menu = (RadioGroup) findViewById(R.id.menuRoot);
		
		// Starts collapsed and removes any children the layout gives menuRoot, so only the titles
		// and items added by setControl appear.
		menu.setVisibility(GONE);
		menu.removeAllViews();
	}
	
	public void OpenMenuItems() {

        title.setBackgroundResource(R.drawable.menu_switcher_on);
        // The menu must be visible before the on animation starts, or nothing is drawn while it
        // runs.
        menu.setVisibility(VISIBLE);
        isOpened = true;
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_menu_on);
        menu.startAnimation(anim);
    }
	
	public void CloseMenuItems() {

        title.setBackgroundResource(R.drawable.menu_switcher_off);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_menu_off);
        menu.startAnimation(anim);
        // Hiding waits for onAnimationEnd so the off animation plays on a visible menu.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menu.setVisibility(GONE);

            }
        });

        isOpened = false;

    }
	
	/**
	 * Each of the four icons follows its flag one to one; the inverted test on the last line still
	 * means VISIBLE when flagApp is true.
	 */
	public void setControlViews(String server, String info, boolean flagVideo, boolean flagAudio, boolean flagText, boolean flagApp){
		((TextView)findViewById(R.id.server)).setText(server);
		((TextView)findViewById(R.id.info)).setText(info);
		((ImageView)findViewById(R.id.video)).setVisibility(flagVideo ? VISIBLE : GONE);
		((ImageView)findViewById(R.id.audio)).setVisibility(flagAudio ? VISIBLE : GONE);
		((ImageView)findViewById(R.id.text)).setVisibility(flagText ? VISIBLE : GONE);
		((ImageView)findViewById(R.id.app)).setVisibility(!flagApp ? GONE : VISIBLE);
	}
	
	public void setControl(MediaStructure.Server server, int _indexServer, MediaStructure.OnServerMenuItemClickListener _menuListener, MediaStructure.OnServerClickListener _serverListener){
		indexServer = _indexServer;
		menuListener = _menuListener;
		serverListener = _serverListener;
		// The flags accumulate across groups, so the final setControlViews call shows an icon for
		// every type the server has. Example: with groups video then audio, the first pass sets
		// only the video flag and the second adds audio.
		boolean flagVideo = false, flagAudio = false, flagText = false, flagApp = false;
		
		for(int iGroup = 0; iGroup < server.GroupSections.length; iGroup++){
			// The title is the upper-cased string resource that TypeContentStr holds for the
			// group's type.
			AddTitle(getResources().getString(MediaConstants.TypeContentStr[server.GroupSections[iGroup].typeContent.ordinal()]).toUpperCase(), server.GroupSections[iGroup].typeContent);
			MediaTypes.TypeContent curType = server.GroupSections[iGroup].typeContent;
			switch(curType) {
			case video:
				if(flagVideo) break;
				flagVideo = true;
				break;
			case audio:
				if(flagAudio) break;
				flagAudio = true;
				break;
			case text:
				if(flagText) break;
				flagText = true;
				break;
			case application:
				if(flagApp) break;
				flagApp = true;
				break;
			default:
				break;
			}
			// Runs once per group with the flags gathered so far; with no groups it never runs,
			// and the server name and info are not set.
			setControlViews(server.name, server.info, flagVideo, flagAudio, flagText, flagApp);
			for(int iSection =0;iSection < server.GroupSections[iGroup].Sections.length; iSection++){
				// Each item takes its group's type, which picks both its icon from
				// TypeContentIconsMenu and the RefViews list it joins.
				AddMenuItem(getResources().getString(server.GroupSections[iGroup].Sections[iSection].Section), iGroup, iSection, server.GroupSections[iGroup].typeContent, MediaConstants.TypeContentIconsMenu[server.GroupSections[iGroup].typeContent.ordinal()]);
			}
		}
	}
	
	public void ClearSelection() {
		menu.clearCheck();
	}
	
	/**
	 * Hides every item, every title and then the control itself. Filter starts from this reset and
	 * shows again only what passes.
	 */
	public void FilterAll() {		
		for(int type = 0; type < this.RefViews.length; type++) {
			ArrayList<View> list = RefViews[type].listViews;
			 for(int i = 0; i < list.size(); i++) {
				 list.get(i).setVisibility(GONE);   
			 }
		}
		for(int type = 0; type < this.RefViewsTitle.length; type++) {
			if(RefViewsTitle[type] != null)
				RefViewsTitle[type].setVisibility(GONE);
		}
		setVisibility(GONE);
	}
	
	public void Filter(boolean filteredByType, MediaTypes.TypeContent typeContent, String hideServers) {
		// The leading '|' bounds every entry on both sides, so "|" + id + "|" matches only a whole
		// id. Example: hideServers "12|305|" becomes "|12|305|", which matches id 12 but not 30 or
		// 5. An id counts as hidden only when a '|' follows it, and an empty hideServers hides
		// nothing.
		String hiddenList = "|" + hideServers;
		FilterAll();
		
		// The server is read from the application's MediaStructure at filter time, so its current
		// isActive decides; an inactive server stays hidden.
		MediaStructure.Server server = LazyMediaApplication.getInstance().GetMediaStructure().Servers[indexServer];
		boolean flagVisibleService = false, flagVisibleGroup = false;
		ArrayList<View> list;
		if(server.isActive){
			if(filteredByType) {
				// This id combines the server type ordinal, the content type ordinal and the
				// item's position in its type list. That differs from the index, group and section
				// that AddMenuItem packs into view ids.
				list = this.RefViews[typeContent.ordinal()].listViews;
			
				 for(int i = 0; i < list.size(); i++) {
					 if(!hiddenList.contains("|" + Utils.EncodeIDSection(server.typeServer.ordinal(), typeContent.ordinal(), i)+"|") || hiddenList.equals("|")) {
						 list.get(i).setVisibility(VISIBLE);
						 flagVisibleGroup = true;
						 flagVisibleService = true;
					}
				
					 // A type's title shows once any of its items is visible; a type whose items
					 // are all hidden keeps its title hidden.
					 if(flagVisibleGroup)
					 	if(RefViewsTitle[typeContent.ordinal()] != null)
							RefViewsTitle[typeContent.ordinal()].setVisibility(VISIBLE);
				 }
			}else{		
			for(int type = 0; type < this.RefViewsTitle.length; type++) {
				list = this.RefViews[type].listViews;
				// flagVisibleGroup resets for each type so one type's visible items cannot reveal
				// another type's title; flagVisibleService keeps its value across all types.
				flagVisibleGroup = false;
			 for(int i = 0; i < list.size(); i++) {
				 if(!hiddenList.contains("|" + Utils.EncodeIDSection(server.typeServer.ordinal(), type, i)+"|") || hiddenList.equals("|")) {
					 list.get(i).setVisibility(VISIBLE);  
					 flagVisibleGroup = true;
					 flagVisibleService = true;
				 }
				 
				 if(flagVisibleGroup)
					 if(RefViewsTitle[type] != null)
							RefViewsTitle[type].setVisibility(VISIBLE);
				}
			}
			}
		}
		// The control comes back only when at least one item passed; otherwise the GONE set by
		// FilterAll stays.
		if(flagVisibleService) this.setVisibility(VISIBLE);
	}
	
	/**
	 * Child 0 is the first group's title, so i+1 skips it. Later groups add their own titles
	 * between the items.
	 */
	public String GetMenuTitle(int i) {
		return (String) ((RadioButton)this.menu.getChildAt(i+1)).getText();
	}
	
	/**
	 * A later group of the same type replaces the stored reference, so Filter toggles only the
	 * last title of that type.
	 */
	public void AddTitle(String caption, MediaTypes.TypeContent typeContent) {
		TextView title = new TextView(getContext());
        title.setText(caption);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(getResources().getColor(R.color.menu_server_group));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menuTextServerGroup));
        menu.addView(title);
        
        RefViewsTitle[typeContent.ordinal()] = title;
	}
	
	 /**
	  * Java cannot create arrays of a generic type such as ArrayList<View>, and wrapping the list
	  * gives RefViews a plain element type.
	  */
	 public class ListViews
	 {
		 public ArrayList<View> listViews = new ArrayList<View>();
	 }
	
	public void AddMenuItem(String caption, final Integer indexGroup, final Integer indexSection, MediaTypes.TypeContent typeContent, int iconResource) {        
        RadioButton rb = new RadioButton(getContext());
        // The tag stores the group index as text; the click handler below reads only the id.
        rb.setTag(indexGroup.toString());
        // The view id packs server, group and section indices; the click handler unpacks it with
        // DecodeIDSection.
        rb.setId(Utils.EncodeIDSection(indexServer, indexGroup, indexSection));
        rb.setBackgroundResource(R.drawable.menu_states);
        // The transparent button drawable removes the radio circle, so the background and the left
        // icon are what mark the item.
        rb.setButtonDrawable(android.R.color.transparent);
        rb.setTextColor(getResources().getColor(R.color.menu_server_item));
        int vertPadding = getResources().getDimensionPixelSize(R.dimen.menuItemVerticalPadding);
        rb.setPadding(0, vertPadding, 0, vertPadding);
        rb.setText(caption.toUpperCase());
        rb.setTypeface(null, Typeface.BOLD);
        rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menuTextServerItem));
        rb.setSingleLine();
       
        Drawable img = getContext().getResources().getDrawable(iconResource);
        rb.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        
        OnClickListener handler = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decoding returns the server index, group and section packed when the item was
				// built, so the handler needs no captured state besides menuListener.
				ServerItem si = Utils.DecodeIDSection(v.getId());
				menuListener.menuClick(si.ServerIndexOrType, si.GroupIndex, si.SectionIndex);
			}
		};
		rb.setOnClickListener(handler);
        
        // Items span the full menu width and are also recorded under their type so that Filter can
        // toggle them.
        menu.addView(rb, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.RefViews[typeContent.ordinal()].listViews.add(rb);
    }
}
