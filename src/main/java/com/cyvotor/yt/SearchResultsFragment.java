/*
 * Shows a searchable, endlessly scrolling list of tracks and lets each row queue an audio or video
 * download, open a finished file, or stream a preview. Search text goes to a VideoListLoader, and
 * the loader reports back through the PlaylistListener callbacks here. Those callbacks fill or
 * update the static SongAdapter, and download events find the matching row by trackId or videoId,
 * change its Track flags and redraw it. Suggestions come from a remote JSON array that is turned
 * into a cursor for the SearchView. The preview player, its URL task, the handler and the playing
 * index are static, so they outlive a recreated fragment. playTrack is the one place that
 * switches, stops or starts a preview.
 */
package com.cyvotor.yt;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Receives the loader's listing and download callbacks as a PlaylistListener. The static members
 * below are shared with the static SongViewHolder, which can reach only static state.
 */
public class SearchResultsFragment extends Fragment implements PlaylistListener{

    // === Playback state ===
    private static MediaPlayer mediaPlayer;
    /**
     * Background task that resolves a track's stream URL before playback. playTrack cancels it
     * when the user stops or switches rows, and finishLoad checks isCancelled before it uses the
     * result.
     */
    private static AsyncTask<Void, Void, Boolean> loadTask;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that first
     * loads this class. It drives both the one-second preview progress ticks and the
     * download-notice countdowns.
     */
    private static final Handler handler = new Handler();
    /**
     * Replaced in each onPrepared. The seek bar removes it while a thumb is dragged and posts it
     * again on release, so the ticks do not overwrite the dragged position.
     */
    private static Runnable progressRunnable;
    /**
     * Adapter position of the row whose preview was started last. -1 means none since the list was
     * last cleared. It stays set after playback completes, which is why playTrack also checks
     * mediaPlayer.
     */
    private static int playingIndex = -1;

    // === UI references ===
    private SearchView searchView;
    /**
     * Kept so search() and the auto-open at launch can expand the action view.
     */
    private MenuItem searchMenuItem;
    /**
     * Filled by the FilterQueryProvider set in onCreateView and read by onSuggestionClick to get
     * the chosen text.
     */
    public SimpleCursorAdapter searchCursorAdapter;
    // === Data ===
    private static final int disableDurationInSeconds = 10; // Duration in seconds to disable
    // === End Data ===
    private static Context hostContext;
    /**
     * List of result rows. Its adapter is the static songAdapter, so the rows reappear when the
     * view is rebuilt.
     */
    private RecyclerView recyclerView;
    private DisplayImageOptions imageOptions;

    private static SongAdapter songAdapter;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private boolean canLoadMore = true;
    private VideoListLoader presenter;
    /**
     * Shared by both download-notice dialogs. It is reset to disableDurationInSeconds each time a
     * dialog opens and counted down once per second by the dialog's runnable.
     */
    private static int countdownSeconds = disableDurationInSeconds;

    /**
     * Caches the host activity in the static hostContext. The image loader, the loader and the
     * dialogs all read it, so attach must come before onCreateView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = getActivity();
    }

    /**
     * Builds the list, the infinite scroll, the loader and the suggestion adapter, then runs a
     * search for shared text if the activity was started with ACTION_SEND.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.jwygbuvcp, container, false);

        // Thumbnails show a sync icon while loading and a warning icon for an empty or failed URI.
        // They are not kept on disk and fade in over 200 ms.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.drawable.ic_popup_sync)
                .showImageForEmptyUri(android.R.drawable.stat_sys_warning)
                .showImageOnFail(android.R.drawable.stat_sys_warning)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(200, true, false, false))
                .build();
        // ImageLoader is a process-wide singleton, so this sets it up before the first row binds
        // and calls displayImage.
        imageLoader.init(ImageLoaderConfiguration.createDefault(hostContext));
        recyclerView = (RecyclerView) root.findViewById(R.id.RsGTMxvSjKqS);
        // With no item animator, the frequent row updates from download progress and preview ticks
        // redraw in place instead of running change animations.
        recyclerView.setItemAnimator(null);
    // vertical list for recycler view
        final LinearLayoutManager layoutManager = new LinearLayoutManager(hostContext);

        // A vertical LinearLayoutManager is needed because the scroll listener reads its child
        // count and first visible position.
        recyclerView.setLayoutManager(layoutManager);
        // Adapter is static and created only once
        if (songAdapter == null) {
            // Created only on the first view creation. Later views reuse the same rows and flags,
            // and onCreateOptionsMenu checks its count to decide whether to open the search field.
            songAdapter = new SongAdapter();
        }
        recyclerView.setAdapter(songAdapter);
    // support infinite scroll
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Loads the next page when the last row comes into view. For example, with 10 rows
            // visible starting at position 40 out of 50 in total, 10 + 40 >= 50, so a request is
            // sent.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                if (canLoadMore) {
                    if ((visibleItemCount + firstVisiblePosition) >= totalItemCount) {
                        // Cleared before the request so further scroll events send no second
                        // request. onTracksLoaded sets it again. onEndReached does not, so
                        // scrolling after the end sends no more requests.
                        canLoadMore = false;
                        // Passes no query and false, while search() passes the query and true. The
                        // rows that arrive are appended by onTracksLoaded.
                        presenter.loadVideos(null, false);
                    }
                }
            }
        });
        // Built after the scroll listener is added. The listener reads presenter only when the
        // user scrolls, which is after this line.
        presenter = new VideoListLoader(this, hostContext, AppSettings.getInstance(hostContext).restricted);
    // configure search suggestions
        String[] from = new String[]{Config.suggestionColumn};
        // Maps the suggestion column to the single text view of the platform's simple list item
        // layout.
        int[] to = new int[]{android.R.id.text1};
        // Starts with no cursor. Each typed change runs the filter below, which returns a fresh
        // cursor.
        searchCursorAdapter = new SimpleCursorAdapter(hostContext, android.R.layout.simple_list_item_1, null, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        // The data service suggests completions of the typed text.
        searchCursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            // A CursorAdapter filter runs this query off the main thread, so the blocking network
            // fetch does not stall the UI.
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // CursorAdapter requires an _id column, so each row holds its index as the id and
                // the suggestion text in the second column.
                MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, Config.suggestionColumn});
                try {
                    // The typed text is URL-encoded and appended to the suggest URL, so a space
                    // becomes "+". The response must be a JSON array of strings.
                    JSONArray suggestions = new JSONArray(HttpClient.fetchText(Config.SUGGEST_URL + URLEncoder.encode(String.valueOf(constraint), Config.ENCODING)));
                    for (int i = 0; i < suggestions.length(); i++) {
                        // Row i gets id i. For example, the array ["abc","abd"] becomes rows
                        // (0,"abc") and (1,"abd").
                        cursor.addRow(new Object[]{i, suggestions.getString(i)});
                    }
                } catch (Exception e) {
                    // On any fetch or parse failure the cursor keeps the rows added so far, often
                    // none, so the dropdown shows fewer or no suggestions rather than failing.
                    e.printStackTrace();
                }
                return cursor;
            }
        });
        // Must run after presenter is set, because search() only loads when presenter is not null.
        handleSendIntent();
        return root;
    }

    /**
     * Sets up the search widget, with a fallback to the activity's search dialog. It opens search
     * on launch when there are no rows and the app was not started by a share.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.rwbdbfpc, menu);
        // The SearchManager supplies the searchable settings for the host activity, which the cast
        // on the next lines assumes is a SearchHostActivity.
        SearchManager searchManager = (SearchManager) hostContext.getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.GoWmtPnNH);
        try {
            // Any failure in the setup below, such as the cast or a missing action view, leaves
            // searchView null and moves to the dialog fallback.
            searchView = (SearchView)MenuItemCompat.getActionView(searchMenuItem);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(((SearchHostActivity)hostContext).getComponentName()));
            searchView.setQueryRefinementEnabled(true);
            searchView.setQueryHint(Config.searchHint);
            searchView.setSuggestionsAdapter(searchCursorAdapter);
            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int position) {
                    return false;
                }

                @Override
                public boolean onSuggestionClick(int position) {
                    // Column 1 of the suggestion cursor holds the text, and column 0 holds the _id
                    // index.
                    Cursor cursor = searchCursorAdapter.getCursor();
                    cursor.moveToPosition(position);
                    search(cursor.getString(1));
                    // Returning true stops SearchView from handling the click itself, so only this
                    // search runs.
                    return true;
                }
            });
        } catch (Exception e) {
            searchView = null;
            e.printStackTrace();
        }
        // fall back to the search dialog when no search widget is available
        if (searchView == null){
            // The menu item then opens the activity's search dialog instead of an inline widget.
            try {
                searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return ((SearchHostActivity)hostContext).onSearchRequested();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // trigger open search view on launch automatically
        Intent intent = null;
        // getActivity() can be null when the menu is built after the fragment has been detached.
        Activity activity = getActivity();
        if (activity != null) {
            intent = activity.getIntent();
        }
        // Opens search only when the static list is empty, so a recreated screen with results does
        // not reopen it. A share already runs its own search.
        if (songAdapter.getItemCount() == 0 && intent != null && !Intent.ACTION_SEND.equals(intent.getAction())) {
            try {
                // When the inline widget is missing, the search dialog opens instead.
                if (searchView != null) {
                    MenuItemCompat.expandActionView(searchMenuItem);
                } else {
                    ((SearchHostActivity)hostContext).onSearchRequested();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing beyond the superclass. A preview keeps playing while the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the screen stops the preview as a second tap on its row would; a screen that is
        // only recreated keeps the static player.
        if (mediaPlayer != null && getActivity().isFinishing()) {
            try {
                // With mediaPlayer non-null, calling playTrack with the current index takes its
                // stop branch. That clears the row's flags, cancels loadTask and releases the
                // player.
                SongViewHolder.playTrack(playingIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Execute search using the given query.
     * @param query text to search
     */
    public void search(String query) {
        // In restricted mode no search runs, and an error dialog with stored, decrypted texts is
        // shown instead.
        if (AppSettings.getInstance(hostContext).restricted){
            SweetAlertDialog pDialog = new SweetAlertDialog(hostContext);
            pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText(CipherHelper.getInstance().decrypt(hostContext.getString(R.string.YDGPNMCkcH)));
            pDialog.setContentText(CipherHelper.getInstance().decrypt(hostContext.getString(R.string.FandGcnxF)));
            pDialog.show();
        }else{
            // The view is expanded first so the query set below lands in the visible field.
            if (searchMenuItem != null) {
                MenuItemCompat.expandActionView(searchMenuItem);
            }
            if (searchView != null) {
                // false sets the text without submitting it, so the activity does not receive a
                // second search request. The loader is called directly below.
                searchView.setQuery(query, false);
                searchView.clearFocus();
            }
            if (presenter != null) {
                // true is the flag that marks a new search, as opposed to the false sent for the
                // next page by the scroll listener.
                presenter.loadVideos(query, true);
            }
        }
    }

    /**
     * Extract incoming intent text and run search.
     */
    public void handleSendIntent() {
        // Called from onCreateView, where the activity can still be missing.
        if (getActivity() == null) {
            return;
        }
        Intent callingIntent = getActivity().getIntent();
        // Only ACTION_SEND intents are handled. The shared text, which may be null, is passed to
        // search() unchanged.
        if (callingIntent != null && Intent.ACTION_SEND.equals(callingIntent.getAction())) {
            String query = callingIntent.getStringExtra(Intent.EXTRA_TEXT);
            search(query);
        }
    }

    private void hideKeyboard() {
        // getCurrentFocus is null when no view has focus, and then there is no keyboard to hide.
        View view = ((SearchHostActivity)hostContext).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) hostContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Shows the busy overlay for every load. A new search also clears the rows, closes the
     * keyboard and drops the preview.
     */
    @Override
    public void onLoadingChanged(boolean newSearch) {
        showPlateOverlay(searchView, hostContext);
        if (newSearch) {
            songAdapter.clearSongs();
            hideKeyboard();
            if (searchView != null) {
                searchView.clearFocus();
            }
            // A new search stops and frees the preview player, and forgets the row that played,
            // because the rows they belonged to are cleared above.
            if (mediaPlayer != null) {
                // The player is paused, reset and released in the same order as stopPlayer uses.
                // This frees the native player before the reference is dropped.
                mediaPlayer.pause();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Set to -1 so playTrack does not try to reset a row index from the cleared list.
            playingIndex = -1;
        }
    }

    /**
     * Appends the page to the list and allows the scroll listener to ask for the next page.
     */
    @Override
    public void onTracksLoaded(final ArrayList<Track> newTracks) {
        hidePlateOverlay(searchView);
        songAdapter.addSongs(newTracks);
        canLoadMore = true;
    }

    @Override
    public void onTracksUpdated(ArrayList<Track> n) {
        // Ignores the passed list and redraws every row from the Track objects the adapter already
        // holds.
        songAdapter.notifyDataSetChanged();
    }

    /**
     * Hide the busy overlay of the search view.
     */
    @Override
    public void onEndReached() {
        // Only hides the overlay. canLoadMore stays false, so scrolling sends no further page
        // requests.
        hidePlateOverlay(searchView);
    }

    // === Scroll state ===
    int firstVisiblePosition;
    /**
     * Written by the scroll listener on each scroll and read only there. The three counts decide
     * whether the last row is visible.
     */
    int visibleItemCount;
    int totalItemCount;


    /**
     * Show a frame overlay over the SearchView to indicate it is busy.
     */
    private void showPlateOverlay(SearchView sView, Context context) {
        // If sView is null, as when the widget could not be set up, the lookup throws and is
        // caught, so no overlay appears.
        try {
            // Add a frame and show that when the search query is updated
            View interceptorView = sView.findViewById(R.id.search_plate);
            // An overlay added by an earlier call is shown again rather than added a second time.
            if (interceptorView.findViewById(R.id.oZVqzFaMqgEKzl) != null) {
                interceptorView.findViewById(R.id.oZVqzFaMqgEKzl).setVisibility(View.VISIBLE);
            } else {
                LayoutInflater inflater = LayoutInflater.from(context);
                // On the first call the overlay is inflated and inserted at child index 1 of the
                // search plate, just after its first child.
                View overlay = inflater.inflate(R.layout.lofocecndufct, null);
                ((ViewGroup)interceptorView).addView(overlay, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the overlay to GONE and keeps it in the plate, so showPlateOverlay can reuse it.
     */
    private void hidePlateOverlay(SearchView sView) {
        try {
            View interceptorView = sView.findViewById(R.id.search_plate);
            if (interceptorView.findViewById(R.id.oZVqzFaMqgEKzl) != null) {
                interceptorView.findViewById(R.id.oZVqzFaMqgEKzl).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * These download callbacks each forward to the static adapter. The adapter finds the first row
     * with the same trackId, sets its flags and redraws only that row.
     */
    public void onVideoDone(Track track) {
        songAdapter.markVideoDone(track);
    }
    public void onAudioDone(Track track) {
        songAdapter.markAudioDone(track);
    }
    public void onVideoStarted(Track track) {
        songAdapter.markVideoStarted(track);
    }
    public void onAudioStarted(Track track) {
        songAdapter.markAudioStarted(track);
    }
    /**
     * The cancel callbacks call the adapter's reset methods and the reset callbacks call its
     * cancel methods. Those bodies are the same for each medium, so either way the row returns to
     * idle with zero progress.
     */
    public void onVideoCancelled(Track track) {
        songAdapter.markVideoReset(track);
    }
    public void onAudioCancelled(Track track) {
        songAdapter.markAudioReset(track);
    }
    public void onVideoReset(Track track) {
        songAdapter.markVideoCancelled(track);
    }
    public void onAudioReset(Track track) {
        songAdapter.markAudioCancelled(track);
    }
    /**
     * p is the trackId and r the percent, which is stored as rank and shown on the video queue
     * button.
     */
    public void setVideoProgress(int p, int r) {
        songAdapter.setVideoProgress(p,r);
    }
    /**
     * p is the trackId and s the percent, which is stored as score and shown on the audio queue
     * button.
     */
    public void setAudioProgress(int p, int s) {
        songAdapter.setAudioProgress(p,s);
    }
    /**
     * A stopped download returns its row to the waiting label rather than to idle.
     */
    public void onVideoStopped(Track track) {
        songAdapter.markVideoStopped(track);
    }
    public void onAudioStopped(Track track) {
        songAdapter.markAudioStopped(track);
    }
    /**
     * Matches on videoId, not trackId, and clears mediaUrl, so the open button no longer has a
     * file to point to.
     */
    public void resetAudioByPath(String p) {
        songAdapter.resetAudioByPath(p);
    }
    public void resetVideoByPath(String p) {
        songAdapter.resetVideoByPath(p);
    }

    /**
     * Holds the result rows as Track objects, whose flags bindRow turns into button visibility and
     * labels. Every mark and set method scans the list for the first matching row and refreshes
     * only that position.
     */
    private class SongAdapter extends RecyclerView.Adapter<SongViewHolder> {

        /**
         * The Track objects here are also changed in place by the preview code, which keeps
         * references to them.
         */
        private final ArrayList<Track> songs;

        public SongAdapter(){
            this.songs = new ArrayList<>();
        }

        @Override
        public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRow(parent , viewType);
        }

        @Override
        public void onBindViewHolder(final SongViewHolder holder, int position) {
            bindRow(holder, position);
        }
        /**
         * Inflates one result row. The holder's constructor wires all of its buttons once per
         * created view.
         */
        public SongViewHolder createRow(ViewGroup parent, int i){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wnpgjoxy, parent, false);
            SongViewHolder holder = new SongViewHolder(v);
            return holder;
        }
        /**
         * Draws the row at position i. If getSong returns null for an index outside the list, the
         * holder is left as it is.
         */
        public void bindRow(final SongViewHolder holder, int i){
            Track s = getSong(i);
            if (s!=null) {
                // In restricted mode, no thumbnail is fetched. Every row shows the launcher icon,
                // and a thumbnail still loading for the row is not shown over it.
                if (AppSettings.getInstance(hostContext).restricted){
                    // A recycled holder may still have a thumbnail loading for its previous row,
                    // so that load is cancelled before the icon is set.
                    imageLoader.cancelDisplayTask(holder.thumbnail);
                    holder.thumbnail.setImageResource(R.mipmap.ic_launcher);
                }else{
                    imageLoader.displayImage(s.thumbnailUrl, holder.thumbnail, imageOptions, new ImageLoadingListener(){
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        // tint the card with the colors of the loaded thumbnail
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (Config.tintCards) {
                                try {
                                    // The card is three parents above the thumbnail in the row
                                    // layout. If the layout differs, the cast fails and is caught,
                                    // and the card keeps its color.
                                    CardView divCard = ((CardView)view.getParent().getParent().getParent());
                                    Palette palette = Palette.from(loadedImage).generate();
                                    // Palette's light muted swatch is used, with white when the
                                    // thumbnail has none.
                                    int backgroundColor = palette.getLightMutedColor(Color.WHITE);
                                    divCard.setCardBackgroundColor(backgroundColor);
                                } catch (Exception pe) {
                                    pe.printStackTrace();
                                }

                            }else{
                                // With tinting off, the card is set back to white, because a
                                // recycled card may still carry a tint from another row.
                                try {
                                    ((CardView)view.getParent().getParent().getParent()).setCardBackgroundColor(Color.WHITE);
                                } catch (Exception pe) {
                                    pe.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                }
                holder.durationText.setText(s.duration);
                holder.titleText.setText(s.title);
                // The rating is cast to int, so a rating of 4.7 sets progress to 4.
                holder.ratingBar.setProgress((int)s.rating);
                holder.viewsText.setText(s.views);
                holder.ageText.setText(s.age);
                // Audio states take precedence in this order: isPlayable means done (open button),
                // then waiting, then saving with score as the percent, otherwise idle.
                if(s.isPlayable){
                    showAudioDone(holder);
                }else{
                    if(s.isAudioWaiting){
                        showAudioProgress(holder);
                        // The waiting state keeps the same button as saving and only changes its
                        // label.
                        holder.downloadQueueButton.setText(Config.audioIcon + Config.waitIcon);
                    }else{
                        if(s.isAudioSaving){
                            // Visibility is changed only when needed, and the label is rewritten
                            // on each progress update. For example, a score of 42 shows the audio
                            // icon, the progress icon, " 42" and the suffix.
                            if (holder.downloadQueueButton.getVisibility()!=View.VISIBLE){
                                showAudioProgress(holder);
                            }
                            // score is the percent written by setAudioProgress. It is set to 100
                            // by markAudioDone and to 0 by the reset methods.
                            holder.downloadQueueButton.setText(Config.audioIcon + Config.progressIcon + " " + String.valueOf(s.score) + Config.progressSuffix);
                        }else{
                            showAudioIdle(holder);
                        }
                    }
                }
                // Video states follow the same pattern: isSaved is done, then waiting, then saving
                // with rank as the percent, otherwise idle.
                if(s.isSaved){
                    showVideoDone(holder);
                }else{
                    if(s.isVideoWaiting){
                        showVideoProgress(holder);
                        holder.queueVideoButton.setText(Config.videoIcon + Config.waitIcon);
                    }else{
                        if(s.isVideoSaving){
                            if (holder.queueVideoButton.getVisibility()!=View.VISIBLE){
                                showVideoProgress(holder);
                            }
                            // rank is the percent written by setVideoProgress, with the same 0 and
                            // 100 rules as score.
                            holder.queueVideoButton.setText(Config.videoIcon + Config.progressIcon + " " + String.valueOf(s.rank) +Config.progressSuffix);
                        }else{
                            showVideoIdle(holder);
                        }
                    }
                }
                // The preview button is shown on every bound row, including rows in restricted
                // mode. There, its click shows an error dialog instead of playing.
                holder.previewButton.setVisibility(View.VISIBLE);
                // Preview state: playing shows the seek bar row with the played and buffered
                // percents, then preparing, otherwise idle. The button's click handler runs playTrack.
                if(s.isPlaying){
                    // The idle and progress rows are swapped only when the progress row is hidden,
                    // so each one-second tick only moves the bars.
                    if (holder.progressRow.getVisibility()!=View.VISIBLE){
                        holder.idleRow.setVisibility(View.GONE);
                        holder.progressRow.setVisibility(View.VISIBLE);
                    }
                    // playedPercent is written each second by the progress runnable, and
                    // bufferedPercent by the buffering listener.
                    holder.seekBar.setProgress(s.playedPercent);
                    holder.seekBar.setSecondaryProgress(s.bufferedPercent);
                    holder.previewButton.setText(Config.stopIcon + " " + Config.previewBusyLabel);
                }else{
                    // A preparing row keeps the idle row with the wait label until the first
                    // buffering report sets isPlaying.
                    if(s.isPreparing){
                        if (holder.idleRow.getVisibility()!=View.VISIBLE){
                            holder.progressRow.setVisibility(View.GONE);
                            holder.idleRow.setVisibility(View.VISIBLE);
                        }
                        holder.previewButton.setText(Config.waitIcon + " " + Config.previewBusyLabel);
                    }else{
                        if (holder.idleRow.getVisibility()!=View.VISIBLE){
                            holder.progressRow.setVisibility(View.GONE);
                            holder.idleRow.setVisibility(View.VISIBLE);
                        }
                        holder.previewButton.setText(Config.playIcon + " " + Config.previewIdleLabel);
                    }
                }
            }
        }
        /**
         * Each of the six helpers below shows exactly one of the three buttons for its medium and
         * hides the other two.
         */
        private void showAudioIdle(SongViewHolder holder) {
            holder.downloadMp3Button.setVisibility(View.VISIBLE);
            holder.downloadQueueButton.setVisibility(View.GONE);
            holder.openAudioButton.setVisibility(View.GONE);
        }
        private void showAudioProgress(SongViewHolder holder) {
            holder.downloadMp3Button.setVisibility(View.GONE);
            holder.downloadQueueButton.setVisibility(View.VISIBLE);
            holder.openAudioButton.setVisibility(View.GONE);
        }
        private void showAudioDone(SongViewHolder holder) {
            holder.downloadMp3Button.setVisibility(View.GONE);
            holder.downloadQueueButton.setVisibility(View.GONE);
            holder.openAudioButton.setVisibility(View.VISIBLE);
        }
        private void showVideoIdle(SongViewHolder holder) {
            holder.downloadMp4Button.setVisibility(View.VISIBLE);
            holder.queueVideoButton.setVisibility(View.GONE);
            holder.openVideoButton.setVisibility(View.GONE);
        }
        private void showVideoProgress(SongViewHolder holder) {
            holder.downloadMp4Button.setVisibility(View.GONE);
            holder.queueVideoButton.setVisibility(View.VISIBLE);
            holder.openVideoButton.setVisibility(View.GONE);
        }
        private void showVideoDone(SongViewHolder holder) {
            holder.downloadMp4Button.setVisibility(View.GONE);
            holder.queueVideoButton.setVisibility(View.GONE);
            holder.openVideoButton.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }
        /**
         * Returns null instead of throwing for an index outside the list, such as -1 from
         * getLayoutPosition after a row has been removed.
         */
        public Track getSong(int itemIndex) {
            Track d = null;
            try {
                d = this.songs.get(itemIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return d;
        }
        /**
         * notifyDataSetChanged is needed because the whole list changes at once.
         */
        public void clearSongs() {
            this.songs.clear();
            notifyDataSetChanged();
        }
        /**
         * Appends in the given order and redraws all rows. Adding an empty list only redraws.
         */
        public void addSongs(ArrayList<Track> newSongs) {
            for (Track newSong : newSongs) {
                this.songs.add(newSong);
            }
            notifyDataSetChanged();
        }
        /**
         * Each mark method walks the list with ti as the position. It stops at the first Track
         * with the same trackId, so duplicate ids update only the first row. If no row matches,
         * nothing changes.
         */
        public void markAudioStopped(Track c) {
            int ti = 0;
            for (Track si : songs) {
                if (si.trackId == c.trackId){
                    si.isAudioWaiting = true;
                    si.isPlayable = false;
                    si.isAudioSaving = false;
                    notifyItemChanged(ti);
                    break;
                }
                ti++;
            }
        }
        public void markVideoStopped(Track c) {
            int ti = 0;
            for (Track si : songs) {
                if (si.trackId == c.trackId){
                    si.isVideoWaiting = true;
                    si.isSaved = false;
                    si.isVideoSaving = false;
                    notifyItemChanged(ti);
                    break;
                }
                ti++;
            }
        }
        /**
         * Copies the service's mediaUrl, resolvedUrl and stage into the listed Track, so later
         * opens and previews use the service's values.
         */
        public void markAudioStarted(Track c) {
            int ti = 0;
            for (Track si : songs) {
                if (si.trackId == c.trackId){
                    si.isAudioSaving = true;
                    si.isAudioWaiting = false;
                    si.isPlayable = false;
                    si.mediaUrl = c.mediaUrl;
                    si.resolvedUrl = c.resolvedUrl;
                    si.stage = c.stage;
                    notifyItemChanged(ti);
                    break;
                }
                ti++;
            }
        }
        /**
         * Copies the service's fallbackUrl, which openVideoButton later uses to build the file
         * URI.
         */
        public void markVideoStarted(Track c) {
            int ti = 0;
            for (Track si : songs) {
                if (si.trackId == c.trackId){
                    si.isVideoSaving = true;
                    si.isVideoWaiting = false;
                    si.isSaved = false;
                    si.fallbackUrl = c.fallbackUrl;
                    notifyItemChanged(ti);
                    break;
                }
                ti++;
            }
        }
        /**
         * p is a trackId, not a list position. When no row matches, the percent is dropped.
         */
        public void setAudioProgress(int p, int s) {
            int ti = 0;
            for (Track si : songs) {
                if (si.trackId ==p){
                    si.score = s;
                    notifyItemChanged(ti);
                    break;
                }
                ti++;
            }
        }
        public void setVideoProgress(int p, int r) {
            int ti = 0;
            for (Track si : songs) {
                if (si.trackId == p){
                    si.rank = r;
                    notifyItemChanged(ti);
                    break;
                }
                ti++;
            }
        }
        /**
         * Clears the progress and all audio flags, so bindRow shows the idle download button.
         * mediaUrl and stage are taken from the service's Track.
         */
        public void markAudioCancelled(Track c) {
            int ti = 0;
            for (Track si : songs) {
                if (si.trackId == c.trackId){
                    si.score = 0;
                    si.isAudioSaving = false;
                    si.isPlayable = false;
                    si.isAudioWaiting = false;
                    si.mediaUrl = c.mediaUrl;
                    si.stage = c.stage;
                    notifyItemChanged(ti);
                    break;
                }
                ti++;
            }
        }
        /**
         * Clears the progress and all video flags, so bindRow shows the idle download button, and
         * takes fallbackUrl from the service's Track.
         */
        public void markVideoCancelled(Track c) {
            int ti = 0;
            for (Track si : songs) {
                if (si.trackId == c.trackId){
                    si.rank = 0;
                    si.isVideoSaving = false;
                    si.isSaved = false;
                    si.isVideoWaiting = false;
                    si.fallbackUrl = c.fallbackUrl;
                    notifyItemChanged(ti);
                    break;
                }
                ti++;
            }
        }
        /**
         * Same body as markAudioCancelled.
         */
        public void markAudioReset(Track c) {
            int ti = 0;
            for (Track si : songs) {
                if (si.trackId == c.trackId){
                    si.score = 0;
                    si.isAudioSaving = false;
                    si.isPlayable = false;
                    si.isAudioWaiting = false;
                    si.mediaUrl = c.mediaUrl;
                    si.stage = c.stage;
                    notifyItemChanged(ti);
                    break;
                }
                ti++;
            }
        }
        /**
         * Same body as markVideoCancelled.
         */
        public void markVideoReset(Track c) {
            int ti = 0;
            for (Track si : songs) {
                if (si.trackId == c.trackId){
                    si.rank = 0;
                    si.isVideoSaving = false;
                    si.isSaved = false;
                    si.isVideoWaiting = false;
                    si.fallbackUrl = c.fallbackUrl;
                    notifyItemChanged(ti);
                    break;
                }
                ti++;
            }
        }
        /**
         * Sets isPlayable, which bindRow checks first, so the open button wins over any stale
         * waiting or saving flag.
         */
        public void markAudioDone(Track c) {
            int ti = 0;
            for (Track si : songs) {
                if (si.trackId == c.trackId){
                    si.score = 100;
                    si.isAudioSaving = false;
                    si.isPlayable = true;
                    si.isAudioWaiting = false;
                    si.mediaUrl = c.mediaUrl;
                    notifyItemChanged(ti);
                    break;
                }
                ti++;
            }
        }
        /**
         * Sets isSaved, which bindRow checks before the waiting and saving flags, so the open
         * button is shown.
         */
        public void markVideoDone(Track c) {
            int ti = 0;
            for (Track si : songs) {
                if (si.trackId == c.trackId){
                    si.rank = 100;
                    si.isVideoSaving = false;
                    si.isSaved = true;
                    si.isVideoWaiting = false;
                    si.fallbackUrl = c.fallbackUrl;
                    notifyItemChanged(ti);
                    break;
                }
                ti++;
            }
        }
        /**
         * Compares videoId with equals, so a row with a null videoId throws before any later row
         * is checked.
         */
        public void resetAudioByPath(String p) {
            int ti = 0;
            for (Track si : songs) {
                if (si.videoId.equals(p)){
                    si.score = 0;
                    si.isAudioSaving = false;
                    si.isPlayable = false;
                    si.isAudioWaiting = false;
                    si.mediaUrl = null;
                    notifyItemChanged(ti);
                    break;
                }
                ti++;
            }
        }
        /**
         * Clears fallbackUrl along with the flags, so openVideoButton has no file path left.
         */
        public void resetVideoByPath(String p) {
            int ti = 0;
            for (Track si : songs) {
                if (si.videoId.equals(p)){
                    si.rank = 0;
                    si.isVideoSaving = false;
                    si.isSaved = false;
                    si.isVideoWaiting = false;
                    si.fallbackUrl = null;
                    notifyItemChanged(ti);
                    break;
                }
                ti++;
            }
        }

    }

    /**
     * Static, so it can use only the static fields above: songAdapter, hostContext, mediaPlayer,
     * handler and the playback state. Every button resolves its Track when clicked through
     * getLayoutPosition.
     */
    private static class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public final ImageView thumbnail;
        public final Button downloadMp3Button;
        public final Button downloadQueueButton;
        public final Button openAudioButton;
        public final Button downloadMp4Button;
        public final Button queueVideoButton;
        public final Button openVideoButton;
        public final Button previewButton;
        public final TextView durationText;
        public final TextView titleText;
        public final ProgressBar ratingBar;
        public final TextView viewsText;
        public final TextView ageText;
        public final SeekBar seekBar;
        public final LinearLayout progressRow;
        public final LinearLayout idleRow;

        /**
         * Finds and labels every view once per inflated row. The click listeners look up the
         * current Track at click time, so a recycled holder acts on whatever row it now shows.
         */
        public SongViewHolder(View pcv) {
            super(pcv);
            // The row itself is registered with onClick below, which has an empty body.
            pcv.setOnClickListener(this);
            thumbnail = (ImageView) pcv.findViewById(R.id.DBtVzLfdnCfUbC);
            downloadMp3Button = (Button) pcv.findViewById(R.id.vtGuUKONKGMl);
            downloadQueueButton = (Button) pcv.findViewById(R.id.UjBgVsZhFq);
            openAudioButton = (Button) pcv.findViewById(R.id.ZTgVYTcV);
            downloadMp4Button = (Button) pcv.findViewById(R.id.XzrWdBzB);
            queueVideoButton = (Button) pcv.findViewById(R.id.pxNGbLcJzGPurKf);
            openVideoButton = (Button) pcv.findViewById(R.id.uOyInQlWRvN);
            previewButton = (Button) pcv.findViewById(R.id.NVpIWZNoQ);
            // All row buttons use the icon typeface from Config, because their labels are built
            // from Config icon strings.
            downloadMp3Button.setTypeface(Config.typeface);
            downloadQueueButton.setTypeface(Config.typeface);
            openAudioButton.setTypeface(Config.typeface);
            downloadMp4Button.setTypeface(Config.typeface);
            queueVideoButton.setTypeface(Config.typeface);
            openVideoButton.setTypeface(Config.typeface);
            previewButton.setTypeface(Config.typeface);
            openAudioButton.setText(Config.audioIcon + Config.playIcon);
            openVideoButton.setText(Config.videoIcon + Config.playIcon);
            downloadQueueButton.setText(Config.audioIcon + Config.waitIcon);
            queueVideoButton.setText(Config.videoIcon + Config.waitIcon);
            downloadMp3Button.setText(Config.audioIcon + Config.downloadIcon);
            downloadMp4Button.setText(Config.videoIcon + Config.downloadIcon);
            openAudioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The URI is the prefix, two separators and the stored mediaUrl. Any
                        // failure, including no app that handles the audio type, is caught and
                        // shown as a toast.
                        Uri data = Uri.parse(Config.uriPrefix + Config.pathSeparator + Config.pathSeparator + songAdapter.getSong(getLayoutPosition()).mediaUrl);
                        intent.setDataAndType(data, Config.audioMimeType);
                        v.getContext().startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(hostContext, Config.audioOpenError, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            downloadQueueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the row's Track to DownloadService with action code 9. The service
                    // runs on each tap, with no check here of the row's state.
                    Intent i = new Intent(v.getContext(), DownloadService.class);
                    i.putExtra(Config.trackExtraKey, songAdapter.getSong(getLayoutPosition()));
                    i.putExtra(Config.actionExtraKey, 9);
                    v.getContext().startService(i);
                }
            });
            downloadMp3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppSettings.getInstance(hostContext).restricted){
                        SweetAlertDialog pDialog = new SweetAlertDialog(hostContext);
                        pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText(CipherHelper.getInstance().decrypt(hostContext.getString(R.string.YDGPNMCkcH)));
                        pDialog.setContentText(CipherHelper.getInstance().decrypt(hostContext.getString(R.string.bZwZKFOl)));
                        pDialog.show();
                    }else{
                        // Without storage write permission, the permission is requested with code
                        // 3 and no download starts on this tap.
                        if (ActivityCompat.checkSelfPermission(hostContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                            ActivityCompat.requestPermissions(((SearchHostActivity)hostContext), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        }else{
                            // When the host reports a pending notice, the download is sent only
                            // after the dialog closes. Otherwise it is sent at once below.
                            if (hostContext instanceof SearchHostActivity && ((SearchHostActivity)hostContext).needsDownloadNotice()) {
                                AlertDialog.Builder b = new AlertDialog.Builder(hostContext);
                                b.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        Intent i = new Intent(hostContext, DownloadService.class);
                                        // getLayoutPosition is read when the dialog closes, about
                                        // eleven seconds after the tap, so the Track is the one
                                        // the holder shows at that moment.
                                        i.putExtra(Config.trackExtraKey, songAdapter.getSong(getLayoutPosition()));
                                        i.putExtra(Config.actionExtraKey, 1);
                                        hostContext.startService(i);
                                    }
                                });
                                // The dialog cannot be cancelled, and its only button stays
                                // disabled, so the countdown runnable is the only way the dialog
                                // closes.
                                b.setCancelable(false);
                                b.setTitle(CipherHelper.getInstance().decrypt(hostContext.getString(R.string.vDdAdAJlygQRFL)));
                                b.setMessage(CipherHelper.getInstance().decrypt(hostContext.getString(R.string.RaFNEVYunm)));
                                b.setPositiveButton(hostContext.getString(android.R.string.ok), null);
                                final AlertDialog alert = b.create();

                                // Each run shows the remaining count on the button and decrements
                                // it. At 0 it dismisses. Starting from 10, the label runs from 10
                                // down to 1, and the eleventh run, about 11 seconds after show,
                                // closes the dialog.
                                final Runnable countdownRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (countdownSeconds <= 0) {
                                            alert.dismiss();
                                        } else {
                                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setText(hostContext.getString(android.R.string.ok) + Config.countdownPrefix + String.valueOf(countdownSeconds) + Config.countdownSuffix);
                                            countdownSeconds--;
                                            handler.postDelayed(this, 1000); // Update countdown every second
                                        }
                                    }
                                };

                                // Start countdown when dialog is shown
                                alert.show();
                                // getButton returns the button only after the dialog has been
                                // shown, so show() must come first.
                                alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false); // Disable button initially
                                // Reset before the first post, because a previous dialog may have
                                // left the shared counter at 0.
                                countdownSeconds = disableDurationInSeconds; // Reset countdownSeconds
                                handler.postDelayed(countdownRunnable, 1000);



                            }else{
                                // Direct path with action code 1, the same code the dismiss
                                // listener above sends.
                                Intent i = new Intent(v.getContext(), DownloadService.class);
                                i.putExtra(Config.trackExtraKey, songAdapter.getSong(getLayoutPosition()));
                                i.putExtra(Config.actionExtraKey, 1);
                                v.getContext().startService(i);
                            }
                        }
                    }
                }
            });
            openVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The video file URI is built the same way as the audio one, but from
                        // fallbackUrl and the video MIME type.
                        Uri data = Uri.parse(Config.uriPrefix + Config.pathSeparator + Config.pathSeparator + songAdapter.getSong(getLayoutPosition()).fallbackUrl);
                        intent.setDataAndType(data, Config.videoMimeType);
                        v.getContext().startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(hostContext, Config.videoOpenError, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            queueVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), DownloadService.class);
                    i.putExtra(Config.trackExtraKey, songAdapter.getSong(getLayoutPosition()));
                    // Action code 10 is sent for the video queue button, where the audio one sends
                    // 9.
                    i.putExtra(Config.actionExtraKey, 10);
                    v.getContext().startService(i);
                }
            });
            // Same flow as the audio download button, but it sends action code 2, both directly
            // and after the notice dialog.
            downloadMp4Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppSettings.getInstance(hostContext).restricted){
                        SweetAlertDialog pDialog = new SweetAlertDialog(hostContext);
                        pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText(CipherHelper.getInstance().decrypt(hostContext.getString(R.string.YDGPNMCkcH)));
                        pDialog.setContentText(CipherHelper.getInstance().decrypt(hostContext.getString(R.string.bZwZKFOl)));
                        pDialog.show();
                    }else{
                        if (ActivityCompat.checkSelfPermission(hostContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                            ActivityCompat.requestPermissions(((SearchHostActivity)hostContext), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        }else{
                            if (hostContext instanceof SearchHostActivity && ((SearchHostActivity)hostContext).needsDownloadNotice()) {
                                AlertDialog.Builder b = new AlertDialog.Builder(hostContext);
                                b.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        Intent i = new Intent(hostContext, DownloadService.class);
                                        i.putExtra(Config.trackExtraKey, songAdapter.getSong(getLayoutPosition()));
                                        i.putExtra(Config.actionExtraKey, 2);
                                        hostContext.startService(i);
                                    }
                                });
                                b.setCancelable(false);
                                b.setTitle(CipherHelper.getInstance().decrypt(hostContext.getString(R.string.vDdAdAJlygQRFL)));
                                b.setMessage(CipherHelper.getInstance().decrypt(hostContext.getString(R.string.RaFNEVYunm)));
                                b.setPositiveButton(hostContext.getString(android.R.string.ok), null);
                                final AlertDialog alert = b.create();
                                final Runnable countdownRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (countdownSeconds <= 0) {
                                            alert.dismiss();
                                        } else {
                                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setText(hostContext.getString(android.R.string.ok) + Config.countdownPrefix + String.valueOf(countdownSeconds) + Config.countdownSuffix);
                                            countdownSeconds--;
                                            handler.postDelayed(this, 1000); // Update countdown every second
                                        }
                                    }
                                };

                                // Start countdown when dialog is shown
                                alert.show();
                                alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false); // Disable button initially
                                // The shared counter is reset just as the audio dialog does. If
                                // both dialogs were open at once, their two runnables would count
                                // down the same field.
                                countdownSeconds = disableDurationInSeconds; // Reset countdownSeconds
                                handler.postDelayed(countdownRunnable, 1000);
                            }else{
                                Intent i = new Intent(v.getContext(), DownloadService.class);
                                i.putExtra(Config.trackExtraKey, songAdapter.getSong(getLayoutPosition()));
                                i.putExtra(Config.actionExtraKey, 2);
                                v.getContext().startService(i);
                            }
                        }
                    }
                }
            });
            previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        // In restricted mode the preview never starts, and the error dialog is
                        // shown instead.
                        if (AppSettings.getInstance(hostContext).restricted){
                            SweetAlertDialog pDialog = new SweetAlertDialog(hostContext);
                            pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText(CipherHelper.getInstance().decrypt(hostContext.getString(R.string.YDGPNMCkcH)));
                            pDialog.setContentText(CipherHelper.getInstance().decrypt(hostContext.getString(R.string.bZwZKFOl)));
                            pDialog.show();
                        }else{
                            // Any exception from playTrack, such as a failed setDataSource, is
                            // caught below and only logged.
                            playTrack(getLayoutPosition());
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            durationText = (TextView) pcv.findViewById(R.id.TFYSlbUYjK);
            titleText = (TextView) pcv.findViewById(R.id.QHkKoJnIckhW);
            ratingBar = (ProgressBar) pcv.findViewById(R.id.MPjabPmJ);
            // The rating bar's drawable comes from PlaylistApplication, and bindRow sets its
            // progress from the Track's rating.
            ratingBar.setProgressDrawable(PlaylistApplication.buildProgressDrawable(pcv.getContext()));
            viewsText = (TextView) pcv.findViewById(R.id.YLFfcTOYdwfynUq);
            ageText = (TextView) pcv.findViewById(R.id.azzyZCzwQDO);
            // The seek bar shows playedPercent as progress and bufferedPercent as secondary
            // progress, both from 0 to 100.
            seekBar = (SeekBar) pcv.findViewById(R.id.bloGSqlii);
            progressRow = (LinearLayout) pcv.findViewById(R.id.XyMRjazi);
            idleRow = (LinearLayout) pcv.findViewById(R.id.XWXJcSGPnFIAt);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek. Updates made by bindRow have fromUser false and are
                    // ignored.
                    if (fromUser && mediaPlayer != null) {
                        // The duration is divided by 100 before multiplying, so integer division
                        // applies first. For a 250000 ms track and progress 40, the seek goes to
                        // 2500 * 40 = 100000 ms.
                        mediaPlayer.seekTo(mediaPlayer.getDuration()/100*progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Removes pending ticks so the runnable does not move the thumb back while it
                    // is being dragged.
                    handler.removeCallbacks(progressRunnable);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Posts the runnable once, and it reschedules itself only while the player is
                    // playing.
                    handler.post(progressRunnable);
                }
            });
        }

        /**
         * Whole-row taps are registered in the constructor but do nothing. Only the buttons act.
         */
        @Override
        public void onClick(View v) {

        }

        /////START PLAYBACK CONTROLS

        private static void stopPlayer() {
            // Pauses, resets and releases the player, then sets the static reference to null.
            // mediaPlayer being null is what playTrack checks to know nothing is active.
            if(mediaPlayer!=null){
                mediaPlayer.pause();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        /**
         * Creates the single static player for Track s and attaches listeners that write s's flags
         * and percents. The caller still has to set the data source and call prepareAsync.
         */
        private static void preparePlayer(final Track s) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                @Override
                public void onPrepared(MediaPlayer m){
                    // Playback starts as soon as the player is prepared. A new progress runnable
                    // bound to this player's Track is then created and posted.
                    m.start();
                    progressRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Reschedules only while playing, so the loop ends by itself once the
                            // player pauses, completes or is released.
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                // For example, position 30000 ms of a 120000 ms track gives 100.0
                                // * 0.25 = 25.
                                s.playedPercent = (int) (100.0 * ((double) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration()));
                                // Redraws every row, not just the playing one, once per second.
                                songAdapter.notifyDataSetChanged();
                                handler.postDelayed(progressRunnable, 1000);
                            }
                        }
                    };
                    handler.post(progressRunnable);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    // Completion clears the row's flags and releases the player. playingIndex
                    // keeps its value, so the next tap on the same row finds mediaPlayer null and
                    // starts over.
                    if(m.isPlaying()){
                        m.stop();
                    }
                    s.isPlaying = false;
                    s.isPreparing = false;
                    s.playedPercent = 0;
                    songAdapter.notifyDataSetChanged();
                    stopPlayer();
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer m, int percent) {
                    // The percent is stored for the seek bar's secondary progress.
                    s.bufferedPercent =percent;
                    // Any buffering report, including 0, moves the row from preparing to playing.
                    // This shows the seek bar row, with bufferedPercent as its secondary progress.
                    if(percent>=0){
                        s.isPlaying = true;
                    }else{
                        s.isPlaying = false;
                    }
                    // The first buffering report ends the preparing state whatever its value.
                    s.isPreparing = false;
                    if(percent==100){
                        // At 100 percent nothing more is buffered, so the listener removes itself.
                        m.setOnBufferingUpdateListener(null);
                    }
                }
            });
        }
        /**
         * Three cases. Tapping the row that is playing stops it. Tapping another row resets the
         * old row first. Any other tap starts a new preview after freeing the current player.
         */
        private static void playTrack(int itemIndex)throws Exception {
            // Both conditions are needed. playingIndex alone stays set after completion, when no
            // player exists any more.
            if (playingIndex==itemIndex && mediaPlayer!=null){
                // Stop branch: the row goes back to idle, a pending URL task is cancelled, and the
                // player is released.
                Track s = songAdapter.getSong(playingIndex);
                s.isPreparing =false;
                s.isPlaying =false;
                s.playedPercent =0;
                s.bufferedPercent =0;
                songAdapter.notifyDataSetChanged();
                if (loadTask != null) {
                    loadTask.cancel(true);
                }
                stopPlayer();
            }else{
                // The old row's flags and counters are cleared so it drops back to the idle play
                // label. playingIndex -1 means nothing has been played since the rows were listed.
                if(playingIndex > -1 && playingIndex != itemIndex){
                    // getSong returns null if playingIndex is now outside the list, and setting
                    // its flags then throws, which the preview button's handler catches.
                    Track s = songAdapter.getSong(playingIndex);
                    s.isPreparing =false;
                    s.isPlaying =false;
                    s.playedPercent =0;
                    s.bufferedPercent =0;
                    songAdapter.notifyDataSetChanged();
                    if (loadTask != null) {
                        loadTask.cancel(true);
                    }
                }
                // Frees any player left over, such as one still preparing, before a new one is
                // made.
                stopPlayer();
                playingIndex = itemIndex;
                final Track s = songAdapter.getSong(itemIndex);
                // A preparing row shows the wait label. onBufferingUpdate later switches it to
                // playing.
                s.isPreparing =true;
                // Redraws so the row shows the wait label before any network work starts.
                songAdapter.notifyDataSetChanged();
                // The player and its listeners are created before the URL is known, so the task
                // below only has to set the data source.
                preparePlayer(s);
                // A null or empty resolvedUrl means the stream address must first be resolved off
                // the main thread through the Track's resolveUrl.
                if(s.resolvedUrl==null || s.resolvedUrl.equals("")){
                    loadTask = new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected void onPostExecute(Boolean lResult) {
                            finishLoad(lResult);
                        }

                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            return runLoad(voids);
                        }

                        protected Boolean runLoad(Void... voids) {
                            // Runs in the background and returns whether the Track now holds a
                            // resolved URL.
                            return s.resolveUrl();
                        }
                        protected void finishLoad(Boolean lResult) {
                            super.onPostExecute(lResult);
                            // The source is set only when the task was not cancelled by a later
                            // tap and resolution succeeded. prepareAsync then leads to onPrepared,
                            // which starts playback.
                            if (!isCancelled() && lResult) {
                                try {
                                    mediaPlayer.setDataSource(s.resolvedUrl);
                                    mediaPlayer.prepareAsync();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else if (!lResult) {
                                // On failure the row drops back to the idle play label.
                                s.isPreparing =false;
                                s.isPlaying =false;
                                songAdapter.notifyDataSetChanged();
                            }
                        }
                    };
                    loadTask.execute();
                }else{
                    // An already resolved URL is used at once, with no background task.
                    mediaPlayer.setDataSource(s.resolvedUrl);
                    mediaPlayer.prepareAsync();
                    songAdapter.notifyDataSetChanged();
                }
            }
        }
        /////END PLAYBACK CONTROLS
    }
}
