/*
 * Pairs a category name with its tracks, kept either as the parsed array or as a list for a screen
 * section; the two fields are independent and neither fills the other.
 */
package eu.gartato.android.util;

import java.util.ArrayList;

/**
 * A named category. As parsed from the catalogue its tracks are in item; as a section of a list
 * screen they are in arrItem.
 */
public class Voice {
	private String name;
	/**
	 * Sized by CustomParser from the category's "items"; null until it is set.
	 */
	public Item[] item;
	private ArrayList<Item> arrItem;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Item> getArrItem() {
		return arrItem;
	}

	public void setArrItem(ArrayList<Item> arrItem) {
		this.arrItem = arrItem;
	}
}
