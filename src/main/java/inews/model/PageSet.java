package inews.model;

import java.util.ArrayList;

/**
 * The pages of one orientation of the layout (front pages, or the follow pages).
 */
public class PageSet {
	public ArrayList<Page> pages;
	public boolean landscape;

	/** Position of page in pages, or -1. */
	public int indexof(Page page) {
		return pages.indexOf(page);
	}
}
