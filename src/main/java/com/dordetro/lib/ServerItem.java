/*
 * A mutable triple of server, group and section numbers, where the first two hold either array
 * indices into MediaStructure or type ordinals. ToType and ToIndex rewrite those two fields in
 * place and return the same object; SectionIndex never changes.
 */
package com.dordetro.lib;

import com.dordetro.lazymedia.LazyMediaApplication;
import com.dordetro.mediamodel.MediaStructure;

public class ServerItem {
	public int ServerIndexOrType;
	public int GroupIndex;
	public int SectionIndex;
	
	public ServerItem(int _ServerIndexOrType, int _GroupIndex, int _SectionIndex){
		ServerIndexOrType = _ServerIndexOrType;
		GroupIndex = _GroupIndex;
		SectionIndex = _SectionIndex;
	}
	
	/**
	 * Converts through the lookups GetServer, GetServerIndex and GetGroupIndex in MediaStructure.
	 */
	public ServerItem ToIndex() {
		MediaStructure MS = LazyMediaApplication.getInstance().GetMediaStructure();
		MediaStructure.Server s = MS.GetServer(this.ServerIndexOrType);
		this.ServerIndexOrType = MS.GetServerIndex(s.typeServer);
		this.GroupIndex = s.GetGroupIndex(this.GroupIndex);
		return this;
		
	}
	
	public ServerItem ToType() {
		MediaStructure MS = LazyMediaApplication.getInstance().GetMediaStructure();
		// Expects array indices: the server and group are read straight from Servers and
		// GroupSections.
		MediaStructure.Server s = MS.Servers[this.ServerIndexOrType];
		this.ServerIndexOrType = s.typeServer.ordinal();
		this.GroupIndex = s.GroupSections[this.GroupIndex].typeContent.ordinal();
		return this;
	}
	
}
