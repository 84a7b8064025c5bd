/*
 * Holds one list entry: either a file with its content link and metadata, or a folder with its own
 * URL, title and description. Empty sets every string to an empty string and the record to a file
 * link, so no field starts as null. The content type is derived from the extension of URLContent.
 */
package com.dordetro.mediamodel;

import com.dordetro.lazymedia.Utils;

public class MediaElement{
	
	
	public MediaTypes.TypeFile typeRecord;
	public MediaTypes.TypeLink	typeLink;
	
	//Video Attribute
	public String id;
	public String filename;
	public String filesize;
	public String format;
	public String length;				
	public String URLContent;
	public String URLThumb;
	public String URLContentLite;
	
	//для парсинга
	public String URLTorrent;
	
	// Folder attiribute
	public String folderURL;
	public String folderTitle; 
	public String folderDescription;

	

	public MediaElement()
	{
		Empty();
	}
	
	public MediaElement (String _filename,String _filesize,String _format,String _length,String _URLContent)
	{		
		Empty();
		
		filename = _filename;
		filesize = _filesize;
		format = _format;
		length = _length;		
		URLContent = _URLContent;
	}
	
	protected void Empty()
	{
		
		
		typeRecord = MediaTypes.TypeFile.file;
		typeLink = MediaTypes.TypeLink.file_link;
		
		id="";
		filename="";
		filesize="";
		format="";
		length="";		
		URLContent = "";
		URLThumb = "";
		URLContentLite = "";
		
		
		URLTorrent = "";
		
		folderURL = "";
		folderTitle = "";
		folderDescription = "";
		
			
	}
		
	/**
	 * Anything that is not a plain file counts, so both folder and level_up entries return true.
	 */
	public boolean isFolder()
	{
		return typeRecord != MediaTypes.TypeFile.file;
	}
	

	public boolean isValid()
	{
		return true;
	}	
	
	public MediaTypes.TypeContent GetRealTypeContent()
	{
		// The extension must match a whole entry of the lists, and video is checked first.
		String ext = Utils.getExtension(URLContent)	;
		
		// If getExtension yields mkv, it matches EXT_VIDEO. EXT_PHOTO is not checked here, so a
		// png link returns unknow.
		if (ext.matches(MediaConstants.EXT_VIDEO))
			return MediaTypes.TypeContent.video;
		if (ext.matches(MediaConstants.EXT_AUDIO))
			return MediaTypes.TypeContent.audio;
		if (ext.matches(MediaConstants.EXT_TEXT))
			return MediaTypes.TypeContent.text;
		if (ext.matches(MediaConstants.EXT_APP))
			return MediaTypes.TypeContent.application;
		
		return MediaTypes.TypeContent.unknow;	
	}

	
}
