/*
 * Wraps a list of AnLiItem entries.
 */
package com.mivetia.mode;

import java.util.ArrayList;
import java.util.List;

public class AnLiMode {
	public List<AnLiItem> list;

	public List<AnLiItem> getList() {
		return list;
	}

	/**
	 * Only accepts an ArrayList and stores the reference itself, so later changes to it show
	 * through getList.
	 */
	public void setList(ArrayList<AnLiItem> list) {
		this.list = list;
	}

}
