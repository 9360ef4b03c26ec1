package cn.taldeno.core.util;

/**
 * Paging state a list screen shares with its BaseListAsyncTask. The screen sets refresh (true:
 * reload from the first page, false: load the next page) before starting a task; the task reads
 * getPage and getAvgpage for its request and records the result with onPageLoaded.
 */
public class RefreshInfo {

	private static final int FIRST_PAGE = 1;
	private static final int DEFAULT_PAGE_SIZE = 10;

	public boolean refresh = true;

	/** Pages loaded so far. */
	private int loadedPages = 0;
	private int avgpage = DEFAULT_PAGE_SIZE;
	private boolean hasMore = true;

	/** The page the next request asks for. */
	public int getPage() {
		return refresh ? FIRST_PAGE : loadedPages + 1;
	}

	/** Rows per page. */
	public int getAvgpage() {
		return avgpage;
	}

	/** Whether another page may follow the ones loaded. */
	public boolean hasMore() {
		return hasMore;
	}

	/**
	 * Records a finished request (a reload or a load-more) that returned rows rows (0 for none). A
	 * page shorter than getAvgpage is the last one.
	 */
	public void onPageLoaded(boolean reload, int rows) {
		if (reload) {
			loadedPages = rows > 0 ? FIRST_PAGE : 0;
		} else if (rows > 0) {
			loadedPages++;
		}
		hasMore = rows >= avgpage;
	}
}
