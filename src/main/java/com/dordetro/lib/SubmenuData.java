/*
 * Holds submenu rows as three parallel lists of icon, text and flag, kept aligned because Add
 * appends to all three; the getters return the lists themselves, and GetFlag reads by row
 * position.
 */
package com.dordetro.lib;

import java.util.ArrayList;
import java.util.List;

public class SubmenuData {	
	
	List<Integer> icons = new ArrayList<Integer>();
	List<String> items = new ArrayList<String>();
	List<Integer> flags = new ArrayList<Integer>();
	
	 public void Add(Integer icon, String item, Integer flag) {
		 icons.add(icon);
		 items.add(item);
		 flags.add(flag);
	 }
	 
	 public List<Integer> GetIcons() {
		 return icons;
	 }
	 
	 public List<String> GetItems() {
		 return items;
	 }
	 
	 public int GetFlag(int position) {
		 return flags.get(position);
	 }

}
