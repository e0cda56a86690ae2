/*
 * Plain holder of an item's Nid and the title that DianXingAnLiAdapter shows.
 */
package com.mivetia.mode;

public class AnLiItem {
	public String Nid;
	public String title;
}
