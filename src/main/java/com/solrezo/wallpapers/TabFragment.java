/*
 * Describes what the main activity asks of each pager tab. It uses these methods to retry loading,
 * scroll, take lists from the detail view and block swipe-refresh during touches.
 */
package com.solrezo.wallpapers;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.WallpaperDetail;

import java.util.ArrayList;

public interface TabFragment
{
	boolean isLoaded();

	boolean isRefreshing();

	void onPageLeave();

	void recycle();

	void reload();

	void reset();

	void retryLoad();

	void scrollToPosition( int iPos );

	void scrollToTop();

	void setItems( ArrayList<WallpaperDetail> items );

	SwipeRefreshLayout getRefreshLayout();
}
