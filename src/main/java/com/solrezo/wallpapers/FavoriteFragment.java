/*
 * Shows the user's saved favorite wallpapers in a grid and lets a long press remove one favorite
 * or all of them. Loading and deleting both go through LoadTask, which only startLoadTask starts;
 * startLoadTask cancels any earlier task first. The background step reads from or deletes in the
 * database through DbHelper, and onPostExecute applies the outcome to the shared wallpapers list,
 * pads that list with placeholder items, switches the empty-state views and refreshes the adapter.
 * The adapter builds each cell from the same list, picking an image URL by device tier and screen
 * checks and loading it with Glide. onActivityCreated must run before anything else because it
 * binds every view the other methods use, and onResume starts a load each time the fragment
 * resumes.
 */
package com.solrezo.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.AppConfig;
import app.model.SmallRowViewHolder;
import app.model.WallpaperDetail;
import app.model.WallpaperInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solrezo.wallpapers.detail.WallpaperDetailNormalPagerActivity;
import com.utils.DbHelper;
import com.utils.GlideHelper;
import etc.tool.WallpaperUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FavoriteFragment extends Fragment implements TabFragment {

    /**
     * Request code passed to startActivityForResult when the detail pager opens with the whole
     * favorites list.
     */
    private static final int REQUEST_DETAIL    = 2100;

    private Activity activity;
    private GridView favoriteGrid;
    private WallpaperGridAdapter gridAdapter;

    /**
     * List shared by the adapter and LoadTask. It is replaced or changed only in onPostExecute on
     * the UI thread, but doInBackground reads it on the worker thread for deletes. It can be null
     * after a failed load and can end with padding entries whose tags are "-1".
     */
    private ArrayList<WallpaperInfo> wallpapers;

    private LinearLayout adLayout;
    /**
     * Column count for the grid, starting at 2. onPreExecute sets it to 2 or 3, and onPostExecute
     * multiplies it by the helper's column value to size the padding.
     */
    private int columnCount = 2;
    /**
     * Index of the cell whose remove dialog was used. It is set in the dialog's click handler
     * before the remove task starts and read in doInBackground.
     */
    private int selectedPosition = 0;

    private RelativeLayout noDataLayout;
    private NestedScrollView noDataScroll;

    /**
     * Cleared in onDestroy together with the running task.
     */
    private List<String> pendingIds = Collections.synchronizedList(new LinkedList<>());
    private LoadTask loadTask;
    private Dialog loadingDialog;
    private ProgressBar loadingProgress;

    private ImageView mainTitleImage;

    private View tabLayout;
    private Button newTab, popularTab, categoryTab, favoriteTab;
    private TextView activeFavoriteText;
    private ImageView activeNewImage, activePopularImage, activeCategoryImage, activeFavoriteImage;
    private ImageView newIcon, popularIcon, categoryIcon, favoriteIcon;

    private WallpaperApplication app;
    /**
     * Device tier string read in getView and compared with "sd_device", "hd_device",
     * "fullhd_device" and "qhd_device"; it is set in onActivityCreated before the adapter's first
     * use.
     */
    private String deviceType;

    /**
     * Becomes true only after a load finishes with "result_ok"; reloadData clears it. retryLoad
     * skips its work while it is true, and finishRefresh locks pull-to-refresh once it is true.
     */
    boolean loaded = false;

    SwipeRefreshLayout swipeRefresh = null;
    /**
     * Set only in finishRefresh, after a successful load; isRefreshing reports the opposite of
     * this flag.
     */
    boolean refreshLocked = false;

    /**
     * Action strings passed to LoadTask.execute. doInBackground checks the two remove actions, and
     * any other string causes a fresh load.
     */
    private static final String ACTION_GET_DATA = "getData";
    private static final String ACTION_REMOVE_DATA = "removeData";
    private static final String ACTION_REMOVE_ALL_DATA = "removeData_all";


    /**
     * Shows the refresh spinner only while the layout is enabled. After finishRefresh has disabled
     * pull-to-refresh following a successful load, this returns without doing anything.
     */
    private void startRefreshing() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        if (swipeRefreshLayout.isEnabled() == false) {
            return ;
        }
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Builds the dialog only once. requestWindowFeature has to come before setContentView, because
     * Android rejects window features requested after the content is set.
     */
    private void createLoadingDialog()
    {
        if(loadingDialog == null) {

            loadingDialog = new Dialog(activity);
            loadingDialog.getWindow().setGravity(Gravity.CENTER);

            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);

            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            loadingDialog.setContentView(R.layout.loadingdialog);
        }
    }

    /**
     * Colours the pull-to-refresh spinner, keeps the layout in swipeRefresh for getRefreshLayout,
     * and connects a swipe to reloadInBackground.
     */
    private void initSwipeRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);

        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(getActivity(), R.color.accent),
                ContextCompat.getColor(getActivity(), R.color.primary)
        );

        swipeRefresh = swipeRefreshLayout;
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                reloadInBackground();
            }
        });

    }

    /**
     * Runs reloadData on a new thread. reloadData itself posts the real task start back to the UI
     * thread, because an AsyncTask must be executed from the UI thread.
     */
    private void reloadInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                reloadData();
            }
        }).start();
    }

    /**
     * Runs on LoadTask's worker thread. The database result is only logged, so onPostExecute
     * removes the entry from the list whether or not the delete succeeded.
     */
    private void deleteFromDb(String tag_id) {
        if(DbHelper.deleteFavorite(getActivity().getApplicationContext(), tag_id))
        {
            WallpaperUtils.logError("AppLog", getString(R.string.success_db_delete));
        }
        else
        {
            WallpaperUtils.logError("AppLog", getString(R.string.fail_db_delete));
        }
    }

    /**
     * Called after every task outcome. Once a load has succeeded, pull-to-refresh is disabled and
     * refreshLocked is set, so later loads come only from onResume, retryLoad or the adapter's
     * empty-list path.
     */
    private void finishRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // once the favorites are loaded, pull-to-refresh is turned off
        if (loaded) {
            refreshLocked = true;
            swipeRefreshLayout.setEnabled(false);
        }
    }


    /**
     * The order matters. activity must be set before createLoadingDialog and initViews, because
     * the dialog and the adapter's LayoutInflater are built from it. initViews must come before
     * setupGridListener, which needs favoriteGrid, and reset must come before recycle, which
     * attaches listeners to the tab buttons that reset binds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        deviceType = WallpaperUtils.getDeviceTier(getActivity().getApplicationContext());
        app = (WallpaperApplication) getActivity().getApplication();
        activity = getActivity();

        createLoadingDialog();
        initViews();
        setupGridListener();

        AppConfig.loadAdConfig(getActivity().getApplicationContext());
        AppConfig.loadServerUrl(getActivity().getApplicationContext());
        AppConfig.loadDataServer(getActivity().getApplicationContext());

        this.reset();
        this.recycle();

    }

    /**
     * Each instance performs one action. doInBackground records the result in the fields below,
     * and onPostExecute applies it on the UI thread, so the list behind the adapter changes only
     * where the adapter reads it.
     */
    private class LoadTask extends AsyncTask<String, Void, String> {

        /**
         * Set for a load action, so that onPostExecute swaps fetchedList in, even when it is null.
         */
        private boolean fetched = false;
        private ArrayList<WallpaperInfo> fetchedList;
        /**
         * List index to drop after a single delete; -1 means no single delete happened.
         */
        private int removedIndex = -1;
        /**
         * Set after a delete-all, so that onPostExecute empties the list.
         */
        private boolean removedAll = false;

        @Override
        protected void onPostExecute(String result) {

            // Only one of these three steps applies per task, because each task carries one
            // action.
            if(fetched) wallpapers = fetchedList;
            if(removedIndex >= 0) wallpapers.remove(removedIndex);
            if(removedAll) wallpapers.clear();

            // Padding is added only on Lollipop and later. For example, if columnCount is 2, the
            // helper returns 4 and the list has 3 favorites, then indexes 3 to 7 get 5 placeholder
            // entries, giving 8. A list that already has 8 or more entries gets none. An empty or
            // null list is never padded, so the empty-state check below still sees 0.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int maxColumn = WallpaperUtils.getGridColumnCount(activity,getContext());
                // pad the grid with placeholder items so the visible rows are filled
                if(wallpapers != null && wallpapers.size() != 0) {
                    for(int index = wallpapers.size(); index < (columnCount * maxColumn); index++ ) {
                        WallpaperInfo info = new WallpaperInfo();
                        info.setTags("-1");
                        wallpapers.add(info);
                    }
                }
            }

            // The dialog is dismissed only while it is showing and the activity is not finishing.
            if(loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) loadingDialog.dismiss();

            // The progress bar doubles as the busy flag that reloadData and retryLoad check, so
            // hiding it here lets the next load start.
            loadingProgress.setVisibility(View.GONE);
            // On "DB_ERROR", loaded stays false, so retryLoad and onResume can start another load.
            if (result.equals("result_ok")) {

                // The size here includes the padding entries added above.
                if(wallpapers.size() == 0) {
                    noDataScroll.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataScroll.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                }
                gridAdapter.notifyDataSetChanged();

                loaded = true;

            }
            else {

                // On failure the grid and empty-state views are left unchanged; only the progress
                // bar is hidden.
                WallpaperUtils.logError("AppLog","에러 발생 - " + result);
            }

            finishRefresh();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Making the progress bar visible marks a task as running for reloadData and
            // retryLoad.
            loadingProgress.setVisibility(View.VISIBLE);
            System.gc();
            // If both checks pass, the large-screen check runs second, so 3 columns wins. If
            // neither passes, columnCount keeps its current value.
            if(WallpaperUtils.isLowResDevice(activity.getApplicationContext()))
            {
                columnCount = 2;
                favoriteGrid.setNumColumns(2);
            }
            if(WallpaperUtils.isLargeScreenLayout(activity.getApplicationContext()))
            {
                columnCount = 3;
                favoriteGrid.setNumColumns(3);
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... action) {


            String category = action[0];
            WallpaperUtils.logError("AppLog","doInBackground " + category);
            if(action[0].equals(ACTION_REMOVE_DATA))
            {
                // The adapter maps a position straight to a list index, so the tapped cell's
                // position is the list index to delete. Placeholder cells have no long-press
                // handler, so this always points at a real favorite.
                removedIndex = selectedPosition;
                deleteFromDb(wallpapers.get(removedIndex).getTags());

            }
            else if(action[0].equals(ACTION_REMOVE_ALL_DATA))
            {

                // Every entry currently in the list is passed to deleteFromDb, including any
                // padding entries.
                for(int index = 0; index < wallpapers.size(); index++) {
                    deleteFromDb(wallpapers.get(index).getTags());
                }
                removedAll = true;
            }
            else {
                // A null result is reported as "DB_ERROR". onPostExecute then replaces the
                // existing list with null, and getCount returns 0.
                fetchedList = DbHelper.loadFavorites(activity.getApplicationContext());
                fetched = true;
                if (fetchedList == null) {
                    return "DB_ERROR";
                }
                // Reversed, so the grid shows entries in the opposite order to the one
                // loadFavorites returns.
                Collections.reverse(fetchedList);

            }

            return "result_ok";
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

    }

    /**
     * Starts the list empty, so getCount is 0 until the first load finishes. The LoadTask created
     * here is replaced by startLoadTask before it ever runs, because it cancels and recreates the
     * task.
     */
    private void initViews() {

        adLayout = (LinearLayout) getView().findViewById(R.id.adLayout);

        loadingProgress = (ProgressBar) getView().findViewById(R.id.loadingProgress);

        this.wallpapers = new ArrayList<WallpaperInfo>();
        this.favoriteGrid = (GridView) getView().findViewById(R.id.favoriteTabGrid);
        this.gridAdapter = new WallpaperGridAdapter(R.layout.row_grid);
        this.favoriteGrid.setAdapter(gridAdapter);

        this.loadTask = new LoadTask();
        this.noDataScroll = (NestedScrollView) getView().findViewById(R.id.noDataScrollLayout);
        this.noDataLayout = (RelativeLayout) getView().findViewById(R.id.noDataLayout);

        this.mainTitleImage = (ImageView) getView().findViewById(R.id.mainTitleImg);
        // The title artwork follows the language check, with one drawable for Korean and another
        // for every other language.
        if(WallpaperUtils.isKoreanLanguage(app)) {
            this.mainTitleImage.setBackgroundResource(R.drawable.title);
        } else {
            this.mainTitleImage.setBackgroundResource(R.drawable.title_eng);
        }

        initSwipeRefresh();

    }

    /**
     * Called from the swipe thread and from getView on the UI thread. It returns while a task is
     * visibly busy. It clears loaded, so finishRefresh will not lock refresh until this new load
     * succeeds.
     */
    private void reloadData()
    {

        if(loadingProgress.getVisibility() == View.VISIBLE) return ;
        loaded = false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startLoadTask(ACTION_GET_DATA);

            }
        });
    }

    /**
     * Grid-level item clicks do nothing; taps are handled by the per-cell listeners set in
     * getView.
     */
    private void setupGridListener() {
        this.favoriteGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }

        });
    }


    /**
     * Option 0 removes the tapped favorite at once. Option 1 asks for confirmation before removing
     * every favorite. selectedPosition is stored for both, but only the single remove reads it.
     */
    private void showRemoveDialog(final int position)
    {
        final String options[] = new String[] {getString(R.string.favorite_remove), getString(R.string.favorite_remove_all) };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.favorite));
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedPosition = position;
                if(which == 0)
                {
                    startLoadTask(ACTION_REMOVE_DATA);
                }
                else if(which == 1){
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle(activity.getString(R.string.favorite));
                    alert.setMessage(activity.getString(R.string.favorite_remove_all_msg));
                    alert.setPositiveButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startLoadTask(ACTION_REMOVE_ALL_DATA);
                        }
                    });
                    alert.setNegativeButton(activity.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert.show();

                }

            }
        });

        AlertDialog alert = builder.create();
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Positions map directly to indexes in wallpapers. getItem returns null, so cell data is
     * always read from the list itself.
     */
    class WallpaperGridAdapter extends BaseAdapter {

        private int layoutResId;
        private LayoutInflater inflater;

        public WallpaperGridAdapter(int layoutResource) {
            this.layoutResId = layoutResource;
            this.inflater = LayoutInflater.from(activity);
        }

        public int getCount() {
            if(wallpapers == null) {
                return 0;
            }
            return wallpapers.size();
        }

        public String getItem(int position) {

            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reassigned at the start of every getView call, so it refers to the current cell only
         * within that call. The click handlers capture position, not this field.
         */
        private SmallRowViewHolder holder;

        public View getView(final int position, View view, ViewGroup parent)
        {

            // A new cell is inflated and its holder stored as the view's tag so that recycled
            // views can reuse it. Its height comes from gridHeight, replaced by gridHeightQHD when
            // the tier is "qhd_device".
            if(view == null)
            {
                view = inflater.inflate(layoutResId, parent, false);
                holder = new SmallRowViewHolder(view);
                view.setTag(holder);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.gridHeight)));
                if(deviceType.equals("qhd_device"))
                {
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.gridHeightQHD)));
                }
                holder.selectorImageView = (ImageView) view.findViewById(R.id.rowImage);

            } else {
                holder = (SmallRowViewHolder) view.getTag();
            }

            // With no data, a load is requested and the cell is returned unbound. Repeated calls
            // during a load end early in reloadData because the progress bar is visible.
            if (wallpapers == null || wallpapers.size() == 0) {
                reloadData();
                return view;
            }
            else if(wallpapers.size() <= position) {
                WallpaperUtils.logDebug("AppLog", "error - wallPaperDataList size err" );
                reloadData();
                return view;
            }

            // placeholder item used to pad the grid
            if(wallpapers.get(position).getTags().equals("-1"))
            {
                holder.getRowImage().setVisibility(View.VISIBLE);
                holder.getRowImage().setEnabled(true);
                holder.getSelectorImage().setEnabled(true);
                holder.getRowFavoriteChk().setVisibility(View.GONE);
                holder.getRowImage().setVisibility(View.GONE);
                ImageView iv = holder.getRowImage();
                iv.setImageBitmap(null);
                iv.setImageResource(0);
                iv.setBackgroundColor(Color.TRANSPARENT);
                iv.setBackgroundResource(0);
                holder.getRowImage().setEnabled(false);
                holder.getSelectorImage().setEnabled(false);

                holder.getSelectorImage().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view ) {

                    }
                });

                holder.getSelectorImage().setOnLongClickListener(new View.OnLongClickListener()
                {

                    public boolean onLongClick(View v )
                    {
                        return false;
                    }

                });
                return view;
            }

            // A recycled view may have been a placeholder, so visibility and enabled state are
            // restored before it is bound.
            holder.getRowImage().setVisibility(View.VISIBLE);
            holder.getRowImage().setEnabled(true);
            holder.getSelectorImage().setEnabled(true);
            holder.getRowFavoriteChk().setVisibility(View.VISIBLE);
            holder.getRowImage().setBackgroundResource(0);
            String url;
            // Later checks override earlier ones. On a tablet with the flag on, every tier starts
            // from getOriginalUrl, then low-res switches to getSize, and a large layout also
            // switches to getSize. Otherwise "sd_device" and "hd_device" use getFullUrl and other
            // tiers use getOriginalUrl; low-res then picks getColors for "sd_device" and getSize
            // for the rest, and a large layout picks getSize. For example, a phone with
            // "hd_device" that is low-res ends on getSize.
            if(AppConfig.enableUpLargeBigDevice && WallpaperUtils.isTabletScreen(activity.getApplicationContext())) {
                if(deviceType.equals("sd_device")) {
                    url = wallpapers.get(position).getOriginalUrl();
                }
                else if(deviceType.equals("hd_device")) {
                    url = wallpapers.get(position).getOriginalUrl();
                }
                else if(deviceType.equals("fullhd_device")) {
                    url = wallpapers.get(position).getOriginalUrl();
                }
                else {
                    url = wallpapers.get(position).getOriginalUrl();
                }
                if(WallpaperUtils.isLowResDevice(activity.getApplicationContext())) {
                    if(deviceType.equals("sd_device"))
                        url = wallpapers.get(position).getSize();
                    else url = wallpapers.get(position).getSize();
                }
                if(WallpaperUtils.isLargeScreenLayout(activity.getApplicationContext())) {
                    url = wallpapers.get(position).getSize();
                }
            }
            else {
                if(deviceType.equals("sd_device")) {
                    url = wallpapers.get(position).getFullUrl();
                }
                else if(deviceType.equals("hd_device")) {
                    url = wallpapers.get(position).getFullUrl();
                }
                else if(deviceType.equals("fullhd_device")) {
                    url = wallpapers.get(position).getOriginalUrl();
                }
                else {
                    url = wallpapers.get(position).getOriginalUrl();
                }
                if(WallpaperUtils.isLowResDevice(activity.getApplicationContext())) {
                    if(deviceType.equals("sd_device"))
                        url = wallpapers.get(position).getColors();
                    else url = wallpapers.get(position).getSize();
                }
                if(WallpaperUtils.isLargeScreenLayout(activity.getApplicationContext())) {
                    url = wallpapers.get(position).getSize();
                }
            }

            // A tag containing "#" is parsed by Color.parseColor and used as the background
            // colour, and Glide still loads the URL on top of it. parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            if(wallpapers.get(position).getTags().contains("#")) {
                ImageView iv = holder.getRowImage();
                iv.setImageBitmap(null);
                iv.setImageResource(0);
                iv.setBackgroundColor(Color.parseColor(wallpapers.get(position).getTags()));
            }

            ImageView iv = holder.getRowImage();
            // Low heap skips the memory cache and does not crop. "sd_device" and "hd_device" skip
            // the memory cache but use centerCrop. Other tiers keep the memory cache and use
            // centerCrop. All three branches use automatic disk caching, high priority and no
            // animation.
            if(WallpaperUtils.isLowHeapMemory()) {
                Glide.with(activity).load(url)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .priority(Priority.HIGH)
                        .dontAnimate()
                        .into(iv);
            } else if(deviceType.equals("sd_device") || deviceType.equals("hd_device")) {
                Glide.with(activity).load(url)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .priority(Priority.HIGH)
                        .dontAnimate()
                        .centerCrop()
                        .into(iv);
            } else {
                Glide.with(activity).load(url)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .priority(Priority.HIGH)
                        .dontAnimate()
                        .centerCrop()
                        .into(iv);
            }

            holder.getSelectorImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view ) {
                    // With the pager disabled, or when the high-memory effects check fails, only
                    // the tapped wallpaper is sent, at position 0, with a plain startActivity.
                    // Otherwise every real favorite is sent with the tapped position, and the
                    // screen opens for a result.
                    if(AppConfig.enableDetailPager == 0 || !WallpaperUtils.supportsHighMemoryEffects(activity)) {
                        GlideHelper.with(activity).pauseRequests();
                        Intent intent = new Intent(activity, WallpaperDetailNormalPagerActivity.class);
                        intent.putExtra("position", 0);
                        // wallpapers still means the fragment's field here, because the local list
                        // of the same name is declared further down.
                        intent.putExtra("tag_detail_id", wallpapers.get(position).getTags());
                        intent.putExtra("tag_width", wallpapers.get(position).getDescription());
                        intent.putExtra("tag_height", wallpapers.get(position).getLicense());

                        WallpaperApplication app = ((WallpaperApplication)getActivity().getApplication());
                        // This local list hides the field of the same name, so from here on the
                        // field is reached through FavoriteFragment.this.
                        ArrayList<WallpaperDetail> wallpapers = new ArrayList<>();

                        WallpaperInfo info = FavoriteFragment.this.wallpapers.get(position);
                        WallpaperDetail detail = new WallpaperDetail();
                        detail.setWallpaperId( info.getTags() );
                        detail.setImageWidth( info.getDescription() );
                        detail.setImageHeight( info.getLicense() );

                        wallpapers.add(detail);

                        app.setWallpapers(wallpapers);
                        // The thumbnail is sent only when neither the low-res nor the large-layout
                        // check passes. The cell's drawable is compressed to JPEG at quality 85,
                        // and the bytes are attached only when they are under 200 * 1024 = 204800,
                        // which keeps the Intent extra small. Any failure, such as a drawable that
                        // is not a BitmapDrawable, is caught, and the Intent is sent without it.
                        if(!WallpaperUtils.isLowResDevice(getActivity().getApplicationContext()) && !WallpaperUtils.isLargeScreenLayout(getActivity().getApplicationContext())) {
                            try {
                                // The clicked view is the selector, so its parent row is where
                                // rowImage is looked up.
                                View v = (View) view.getParent();
                                ImageView iv = (ImageView) v.findViewById(R.id.rowImage);
                                BitmapDrawable d = (BitmapDrawable) iv.getDrawable();
                                Bitmap bitmap = d.getBitmap();
                                if (bitmap != null) {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                                    byte[] bytes = baos.toByteArray();
                                    if(bytes != null && bytes.length < 200 * 1024) {
                                        intent.putExtra("bitmapbytes", bytes);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.start_enter , R.anim.start_exit);
                    } else {
                        GlideHelper.with(activity).pauseRequests();
                        Intent intent = new Intent(activity, WallpaperDetailNormalPagerActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("more", 0);
                        intent.putExtra("tag_detail_id", wallpapers.get(position).getTags());
                        intent.putExtra("tag_width", wallpapers.get(position).getDescription());
                        intent.putExtra("tag_height", wallpapers.get(position).getLicense());
                        WallpaperApplication app = ((WallpaperApplication)getActivity().getApplication());
                        ArrayList<WallpaperDetail> wallpapers = new ArrayList<>();
                        // Padding is only ever appended after the real items, so skipping "-1"
                        // entries leaves each real item at the same index as its grid position.
                        // This keeps the position extra valid for this filtered list.
                        for(int index = 0; index < FavoriteFragment.this.wallpapers.size(); index++) {
                            WallpaperInfo info = FavoriteFragment.this.wallpapers.get(index);
                            if (info.getTags().equals("-1")) continue;
                            WallpaperDetail detail = new WallpaperDetail();
                            detail.setWallpaperId( info.getTags() );
                            detail.setImageWidth( info.getDescription() );
                            detail.setImageHeight( info.getLicense() );
                            detail.setCrop240Url(info.getFullUrl());
                            detail.setCrop360Url(info.getOriginalUrl());
                            detail.setCrop480Url(info.getShareUrl());
                            detail.setSmallUrl(info.getColors());
                            detail.setMediumUrl(info.getSize());
                            detail.setLargeUrl(info.getResolution());
                            detail.setLarge480Url(info.getCreatedDate());
                            detail.setLarge1080Url(info.getOwnerName());
                            wallpapers.add(detail);
                        }
                        app.setWallpapers(wallpapers);
                        if(!WallpaperUtils.isLowResDevice(getActivity().getApplicationContext()) && !WallpaperUtils.isLargeScreenLayout(getActivity().getApplicationContext())) {
                            try {
                                View v = (View) view.getParent();
                                ImageView iv = (ImageView) v.findViewById(R.id.rowImage);
                                BitmapDrawable d = (BitmapDrawable) iv.getDrawable();
                                Bitmap bitmap = d.getBitmap();
                                if (bitmap != null) {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                                    byte[] bytes = baos.toByteArray();
                                    if(bytes != null && bytes.length < 200 * 1024) {
                                        intent.putExtra("bitmapbytes", bytes);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        getActivity().startActivityForResult(intent,REQUEST_DETAIL);
                        getActivity().overridePendingTransition(R.anim.start_enter , R.anim.start_exit);
                    }
                }
            });

            // Returning true consumes the long press, so Android does not also fire the click
            // listener after it.
            holder.getSelectorImage().setOnLongClickListener(new View.OnLongClickListener()
            {

                public boolean onLongClick(View v )
                {
                    showRemoveDialog(position);
                    return true;
                }

            });
            return view;
        }
    }

    /**
     * An AsyncTask instance can be executed only once, so each action gets a new instance.
     * Cancelling the old task stops its onPostExecute from running, but deletes its doInBackground
     * has already made stay in the database.
     */
    private void startLoadTask(String action) {
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadTask();
        loadTask.execute(action);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_tab_favorite, container, false);
    }

    /**
     * The running task is cancelled so its onPostExecute does not touch views after destruction.
     * The spinner is stopped only while the fragment's view still exists.
     */
    @Override
    public void onDestroy()
    {
        if(pendingIds != null) pendingIds.clear();
        if(loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }
        if(loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingProgress.setVisibility(View.GONE);
        View v = getView();
        if(v != null) {
            SwipeRefreshLayout pullLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
            pullLayout.setRefreshing(false);
        }
        System.gc();

        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Posts to the UI thread, so callers on any thread can refresh the grid.
     */
    @Override
    public void reload() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The passed list is ignored; this tab fills its grid from the database.
     */
    @Override
    public void setItems(ArrayList<WallpaperDetail> wallpapers) {

    }

    /**
     * Returns early when the view is gone, a load has already succeeded, or a task is in progress
     * (progress bar visible).
     */
    @Override
    public void retryLoad() {
        WallpaperUtils.logDebug("AppLog","reload");
        if(getView() == null) {
            WallpaperUtils.logDebug("AppLog","getView is null");
            return ;
        }

        if(this.loaded) return ;
        if(loadingProgress.getVisibility() == View.VISIBLE) return ;
        startLoadTask(ACTION_GET_DATA);

    }

    /**
     * Starts a load on every resume, so returning from the detail screen rereads the database.
     * This also cancels any task still running, including a remove.
     */
    @Override
    public void onResume() {
        startLoadTask(ACTION_GET_DATA);
        super.onResume();
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

    public void openSettings() {
        WallpaperUtils.notifyWallpaperChanged(activity, true);
    }

    /**
     * Needs the buttons that reset binds. A tap on category, new or popular shows that tab's
     * active image and hides the favorite one, then calls switchToTab. The favorite button's own
     * id falls through to the default case and does nothing.
     */
    public void recycle() {
        View.OnClickListener mButtonListener = new View.OnClickListener() {

            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tab_category:
                        switchTabIcon(activeCategoryImage,activeFavoriteImage);
                        switchToTab(CategoryTabFragment.class);
                        break;
                    case R.id.tab_new:
                        switchTabIcon(activeNewImage,activeFavoriteImage);
                        switchToTab(WallpaperTabFragment2.class);
                        break;
                    case R.id.tab_popular:
                        switchTabIcon(activePopularImage,activeFavoriteImage);
                        switchToTab(PopularFragment.class);
                        break;
                    default: break;
                }
            }
        };

        this.newTab.setOnClickListener(mButtonListener);
        this.popularTab.setOnClickListener(mButtonListener);
        this.categoryTab.setOnClickListener(mButtonListener);
        this.favoriteTab.setOnClickListener(mButtonListener);
    }

    /**
     * Shows the first image and hides the second.
     */
    private void switchTabIcon(ImageView off, ImageView on) {
        off.setVisibility(View.VISIBLE);
        on.setVisibility(View.GONE);
    }

    private void switchToTab(Class tab) {
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return this.swipeRefresh;
    }

    /**
     * Scrolling by zero stops any fling still running on the grid.
     */
    @Override
    public void onPageLeave() {
        final GridView grid = (GridView) getView().findViewById(R.id.favoriteTabGrid);
        grid.smoothScrollBy(0, 0);

    }

    /**
     * Returns true until the first successful load locks pull-to-refresh, and false after that.
     */
    @Override
    public boolean isRefreshing() {
        return !this.refreshLocked;
    }

    /**
     * The zero scroll stops any fling first. The visibility call is posted, so it runs after
     * pending layout has settled.
     */
    @Override
    public void scrollToPosition(int position) {
        final GridView grid = (GridView) getView().findViewById(R.id.favoriteTabGrid);
        grid.smoothScrollBy(0, 0);
        grid.post(new Runnable() {
            @Override
            public void run() {
                WallpaperUtils.ensureGridItemVisible(grid, position);
            }
        });
    }

    /**
     * Binds the shared tab bar views, loads Korean or English artwork for them using the same
     * language check as the title, and marks the favorite tab as active.
     */
    @Override
    public void reset() {
        this.tabLayout = getView().findViewById(R.id.tabLayout);

        this.newTab = (Button) tabLayout.findViewById(R.id.tab_new);
        this.popularTab = (Button) tabLayout.findViewById(R.id.tab_popular);
        this.categoryTab = (Button) tabLayout.findViewById(R.id.tab_category);
        this.favoriteTab = (Button) tabLayout.findViewById(R.id.tab_favorite);
        this.activeFavoriteText = (TextView) tabLayout.findViewById(R.id.active_text_favorite);
        this.activeNewImage = (ImageView) tabLayout.findViewById(R.id.active_new);
        this.activePopularImage = (ImageView) tabLayout.findViewById(R.id.active_popular);
        this.activeCategoryImage = (ImageView) tabLayout.findViewById(R.id.active_category);
        this.activeFavoriteImage = (ImageView) tabLayout.findViewById(R.id.active_favorite);
        this.newIcon = (ImageView) tabLayout.findViewById(R.id.icon_new);
        this.popularIcon = (ImageView) tabLayout.findViewById(R.id.icon_popular);
        this.categoryIcon = (ImageView) tabLayout.findViewById(R.id.icon_category);
        this.favoriteIcon = (ImageView) tabLayout.findViewById(R.id.icon_favorite);

        if(WallpaperUtils.isKoreanLanguage(getActivity().getApplicationContext())) {
            this.activeNewImage.setBackgroundResource(R.drawable.new_over);
            this.activePopularImage.setBackgroundResource(R.drawable.popular_over);
            this.activeCategoryImage.setBackgroundResource(R.drawable.category_over);
            this.activeFavoriteImage.setBackgroundResource(R.drawable.favorite_over);
            this.newIcon.setBackgroundResource(R.drawable.new_icon);
            this.popularIcon.setBackgroundResource(R.drawable.popular_icon);
            this.categoryIcon.setBackgroundResource(R.drawable.category_icon);
            this.favoriteIcon.setBackgroundResource(R.drawable.favorite_icon);
        } else {
            this.activeNewImage.setBackgroundResource(R.drawable.new_eng_over);
            this.activePopularImage.setBackgroundResource(R.drawable.popular_eng_over);
            this.activeCategoryImage.setBackgroundResource(R.drawable.category_eng_over);
            this.activeFavoriteImage.setBackgroundResource(R.drawable.favorite_eng_over);
            this.newIcon.setBackgroundResource(R.drawable.new_eng_icon);
            this.popularIcon.setBackgroundResource(R.drawable.popular_eng_icon);
            this.categoryIcon.setBackgroundResource(R.drawable.category_eng_icon);
            this.favoriteIcon.setBackgroundResource(R.drawable.favorite_eng_icon);
        }

        this.activeFavoriteText.setVisibility(View.VISIBLE);
        this.activeFavoriteImage.setVisibility(View.VISIBLE);
    }

    /**
     * Far down the grid it jumps instead of animating. For example, if the first visible position
     * is 120, setSelection(0) jumps at once; if it is 10, the grid scrolls smoothly to the top.
     */
    @Override
    public void scrollToTop() {
        final GridView grid = (GridView) getView().findViewById(R.id.favoriteTabGrid);

        grid.smoothScrollBy(0, 0);
        if (grid.getFirstVisiblePosition() > 40) {
            grid.setSelection(0);
        } else {
            grid.smoothScrollToPosition(0);
        }
    }

    private static final int MODE_NONE = 0,  MODE_ONE = 1;
}
