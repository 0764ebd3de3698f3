/*
 * Pages through a large item list that a DynamicArrayLoader fetches on demand, caching up to ten
 * loaded pages. setPreviewItems switches between page mode, where navigation and getCount use page
 * indices, and preview mode, where they use item indices across the whole list. activePage and
 * activeItem are the shared cursors. setAllItemsCount and setItemsPerPage each reset both cursors,
 * recompute nPages and empty the cache. getPage and getItem fetch through findPage, which loads a
 * page on a cache miss.
 */
package cz.i.rep.client.utils;

import java.util.ArrayList;

public class DynamicArrayBuffered {

	/**
	 * Kept in load order; the oldest entry is removed once the size exceeds maxPagesInMemory.
	 */
	private final ArrayList loadedPages = new ArrayList(50);

	final int maxPagesInMemory = 10;

	DynamicArrayLoader aDynamicArrayLoader = null;

	int nItems = 0;

	private final ArrayList items = new ArrayList();

	public int orderBy[] = null;

	int nItemsPerPage = 25;

	int activePage = 0;

	/**
	 * Absolute index across all pages, not an offset within the active page.
	 */
	int activeItem = 0;

	int nPages = 0;

	boolean bPreviewItems = false;

	public DynamicArrayBuffered() {
	}

	/**
	 * Leaving preview mode moves activeItem to the first item of the active page; entering it
	 * keeps activeItem.
	 */
	public void setPreviewItems(boolean bPreviewItems) {
		this.bPreviewItems = bPreviewItems;

		if (!bPreviewItems) {
			this.activeItem = activePage * nItemsPerPage;
		}
	}

	public void setDynamicArrayLoader(DynamicArrayLoader aDynamicArrayLoader) {
		this.aDynamicArrayLoader = aDynamicArrayLoader;
	}

	public void init() {
		if (!loadedPages.isEmpty()) {
			loadedPages.clear();
		}
		activePage = 0;
		activeItem = 0;
	}

	public boolean getPreviewItems() {
		return bPreviewItems;
	}

	public void setItemsPerPage(int nItemsPerPage) {
		this.nItemsPerPage = nItemsPerPage;
		this.activePage = 0;
		this.activeItem = 0;
		updateAll();
	}

	public void setAllItemsCount(int nItems) {
		this.nItems = nItems;
		this.activePage = 0;
		this.activeItem = 0;
		updateAll();
	}

	public void setActivePage(int page) {

		if (nItems == 0)
			return;

		this.activePage = page;
		this.activeItem = activePage * nItemsPerPage;
	}

	public void setActiveItem(int item) {
		setPreviewItems(true);
		// The item is relative to the active page, and this switches on preview mode: on page 2
		// with 25 per page, item 3 gives activeItem 53.
		this.activeItem = activePage * nItemsPerPage + item;
	}

	public void setFirst() {
		if (bPreviewItems)
			activeItem = 0;
		else
			activePage = 0;
	}

	public void setPrevious() {
		if (bHasPrevious()) {
			if (bPreviewItems) {
				activeItem--;
			} else {
				activePage--;
				activeItem = activePage * nItemsPerPage;
			}
		}
	}

	public void setNext() {
		if (bHasNext()) {
			if (bPreviewItems) {
				activeItem++;
			} else {
				activePage++;
				activeItem = activePage * nItemsPerPage;
			}
		}
	}

	public void setNth(int index) {
		if (bHasNth(index)) {
			if (bPreviewItems) {
				activeItem = index;
			} else {
				activePage = index;
			}
		}
	}

	public void setLast() {
		if (bHasLast()) {
			if (bPreviewItems) {
				activeItem = nItems - 1;
			} else {
				activePage = nPages - 1;
				activeItem = activePage * nItemsPerPage;
			}
		}
	}

	public boolean bHasFirst() {
		// True only with two or more items, in either mode.
		return nItems == 0 ? false : nItems == 1 ? false : true;
	}

	public boolean bHasPrevious() {
		if (bPreviewItems) {
			return activeItem > 0;
		} else {
			return activePage > 0;
		}
	}

	public boolean bHasNth(int index) {
		return index < this.getCount();
	}

	public boolean bHasNext() {
		if (bPreviewItems) {
			return nItems == 0 ? false : activeItem < nItems - 1;
		} else {
			return nItems == 0 ? false : activePage < nPages - 1;
		}
	}

	public boolean bHasLast() {
		if (bPreviewItems) {
			return nItems > 1;
		} else {
			// In page mode, true only when the items fill more than one page.
			return nItems > nItemsPerPage;
		}
	}

	public ArrayList getPage() throws Exception {
		return findPage(activePage).items;
	}

	public Object getItem() throws Exception {
		// Recomputes activePage from activeItem: activeItem 53 with 25 per page gives page 2 and
		// offset 3.
		activePage = 0;
		if (activeItem < nItemsPerPage) {
			return getPage().get(activeItem);
		} else {
			activePage = (int) Math.floor((double) activeItem / nItemsPerPage);
			return getPage().get(activeItem - activePage * nItemsPerPage);
		}
	}

	public int getActiveIndex() {
		if (bPreviewItems) {
			return activeItem;
		} else {
			return activePage;
		}
	}

	public int getCount() {
		if (bPreviewItems) {
			return nItems;
		} else {
			return nPages;
		}
	}

	/**
	 * Ceiling division: 60 items at 25 per page gives 2.4, rounded up to 3 pages; 50 gives exactly
	 * 2; zero items still counts as one page.
	 */
	private void updateAll() {
		double nPages1 = 0;
		double nPages2 = 0;

		if (!loadedPages.isEmpty()) {
			loadedPages.clear();
		}
		if (nItems == 0) {
			nPages = 1;
			activePage = 0;
		} else {

			nPages1 = (double) nItems / (double) nItemsPerPage;

			nPages2 = Math.floor(nPages1);

			if (nPages1 != nPages2) {
				nPages2 += 1;
			}

			nPages = (int) nPages2;
			activePage = 0;
		}
	}

	/**
	 * A linear scan of the cache; a hit is not moved, so eviction follows load order, not use.
	 */
	LoadedPage findPage(int pageNum) throws Exception {
		for (int i = 0; i < loadedPages.size(); i++) {
			LoadedPage aLoadedPage = (LoadedPage) loadedPages.get(i);
			if (aLoadedPage.pageNumber == pageNum) {
				return aLoadedPage;
			}
		}

		return loadPage(pageNum);
	}

	LoadedPage loadPage(int pageNum) throws Exception {
		LoadedPage aLoadedPage = new LoadedPage();
		aLoadedPage.pageNumber = pageNum;

		if (aDynamicArrayLoader == null)
			return null;

		// The range is inclusive: page 2 at 25 per page asks for items 50 to 74, even when the
		// last page holds fewer items.
		int fromItem = pageNum * nItemsPerPage;
		int toItem = fromItem + nItemsPerPage - 1;

		try {
			aLoadedPage.items = aDynamicArrayLoader.loadPage(fromItem, toItem);
		} catch (Exception ex) {
			throw ex;
		}

		loadedPages.add(aLoadedPage);
		// The eleventh load evicts the oldest cached page.
		if (loadedPages.size() > maxPagesInMemory) {
			loadedPages.remove(0);
		}

		return aLoadedPage;
	}

	public ArrayList getAllItems() {
		return null;
	}

	public int getAllItemsSize() {
		return nItems;
	}

	class LoadedPage {
		public ArrayList items = null;

		public int pageNumber = 0;

		public LoadedPage() {

		}
	}

	public void removeItem() {

	}
}
