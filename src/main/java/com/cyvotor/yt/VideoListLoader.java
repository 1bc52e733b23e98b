/*
 * Fetches pages of video items as JSON, turns each item into a Track, and then fills in each
 * track's duration, view count and rating with a second request. loadVideos starts a
 * VideoListTask, which picks the request URL from a fixed mode or a search query plus the current
 * key. On an error response it retries with the following keys, then records the next-page token
 * or the end of the list. It merges saved state from PlaylistDatabase, hands the tracks to the
 * listener and starts a DetailsLoadTask on the same list. Paging state and the key index live on
 * the loader and are shared by every task it starts.
 */
package com.cyvotor.yt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

// Loads video lists page by page and then fetches their details in the background.
class VideoListLoader {
    /**
     * Receives the loading state and the first delivery of each page, the end-of-list signal, and
     * the same tracks again once details are filled in.
     */
    private final PlaylistListener listener;
    private final Context context;
    /**
     * Next-page token from the last response; it is null before the first page of a query has
     * loaded.
     */
    private String continuationToken = null;
    /**
     * First-page URL of the current query, rewritten to the key that answered; continuation pages
     * append the token to it.
     */
    private String baseUrl = null;
    /**
     * Set when a response has no next-page token, so the next continuation load returns null
     * instead of fetching.
     */
    private boolean endReached = false;
    /**
     * keyIndex only grows in the code shown and is never reset, so once a key is skipped, later
     * queries and detail requests start from the new key.
     */
    public String[] keys = null;
    public int keyIndex = 0;
    /**
     * When true, Config.EXTRA_PARAMS is appended to each URL that doInBackground fetches.
     */
    private boolean extraParams = false;

    public VideoListLoader(PlaylistListener listener, Context context, boolean extraParams) {
        this.listener = listener;
        this.context = context;
        this.extraParams = extraParams;
        // Six keys, each decrypted from a string resource through CipherHelper; their order is the
        // order in which failing requests move on to the next one.
        this.keys = new String[]{
                CipherHelper.getInstance().decrypt(this.context.getString(R.string.EKMUeNBVeZY)),
                CipherHelper.getInstance().decrypt(this.context.getString(R.string.UeIvYgBwTiaUj)),
                CipherHelper.getInstance().decrypt(this.context.getString(R.string.jtnmMojgmzrQwz)),
                CipherHelper.getInstance().decrypt(this.context.getString(R.string.LhBEqFTdQPYE)),
                CipherHelper.getInstance().decrypt(this.context.getString(R.string.WXRxXSus)),
                CipherHelper.getInstance().decrypt(this.context.getString(R.string.hNkHJpIyvnSLtBj))
        };
    }

    /**
     * A continuation call (newQuery false) needs an earlier new-query load to have set baseUrl and
     * a token.
     */
    public void loadVideos(String query, boolean newQuery) {
        if (newQuery) {
            // Resetting here, before execute, lets onPreExecute see a fresh query and show the
            // first-page loading state.
            continuationToken = null;
            endReached = false;
            new VideoListTask().execute(query);
        } else {
            // With no argument, params is empty in doInBackground, which treats the call as a
            // request for the next page.
            new VideoListTask().execute();
        }
    }

    /**
     * Shares continuationToken, baseUrl, endReached and keyIndex with the loader, so overlapping
     * tasks change each other's paging state.
     */
    public class VideoListTask extends AsyncTask<String, Void, ArrayList<Track>> {
        @Override
        protected void onPreExecute() {
            // True only for the first page of a query: a continuation load has a token, or has
            // reached the end of a list that had a single page.
            listener.onLoadingChanged(continuationToken == null && !endReached);
            super.onPreExecute();
        }

        /**
         * Returns null only when a continuation is asked for after the end was reached. Otherwise
         * it returns a list, which may be partial or empty when a step fails.
         */
        @SuppressLint("SimpleDateFormat")
        @Override
        protected ArrayList<Track> doInBackground(String... params) {
            ArrayList<Track> output = new ArrayList<>();
            try {
                String query = params.length > 0 ? params[0] : null;
                String url = null;
                if (query == null) {
                    // Null tells onPostExecute that there are no more pages; it calls
                    // onEndReached instead of delivering tracks.
                    if (endReached) return null;
                    // For token T the URL is baseUrl, then Config.QUERY_START, the page-token
                    // parameter, Config.PARAM_EQ and T, so every page of a query reuses its
                    // first-page URL.
                    url = baseUrl + Config.QUERY_START + Config.PARAM_PAGE_TOKEN + Config.PARAM_EQ + continuationToken;
                } else if (query.equals(Config.MODE_TRENDING)) {
                    // Each fixed mode puts the current key after its own URL prefix. Clearing
                    // baseUrl and the token lets the line after the branches record this as the
                    // new first-page URL.
                    url = Config.URL_TRENDING + keys[keyIndex];
                    baseUrl = null;
                    continuationToken = null;
                } else if (query.equals(Config.MODE_MUSIC)) {
                    url = Config.URL_MUSIC + keys[keyIndex];
                    baseUrl = null;
                    continuationToken = null;
                } else if (query.equals(Config.MODE_GAMING)) {
                    url = Config.URL_GAMING + keys[keyIndex];
                    baseUrl = null;
                    continuationToken = null;
                } else if (query.equals(Config.MODE_NEWS)) {
                    url = Config.URL_NEWS + keys[keyIndex];
                    baseUrl = null;
                    continuationToken = null;
                } else if (query.equals(Config.MODE_LIVE)) {
                    url = Config.URL_LIVE + keys[keyIndex];
                    baseUrl = null;
                    continuationToken = null;
                } else {
                    // The query is URL-encoded with Config.ENCODING, so spaces and symbols in the
                    // search text stay inside the single query parameter.
                    url = Config.URL_SEARCH_PREFIX + keys[keyIndex]
                            + Config.QUERY_START + Config.PARAM_Q + Config.PARAM_EQ
                            + URLEncoder.encode(query, Config.ENCODING);
                    baseUrl = null;
                    continuationToken = null;
                }

                if (extraParams) url += Config.EXTRA_PARAMS;
                // Only a first-page request sets baseUrl; for continuations it stays the first
                // page's URL rather than the previous page's.
                if (baseUrl == null) baseUrl = url;

                String response = HttpClient.fetchText(url);
                JSONObject json = new JSONObject(response);
                // On an error response, retry the same request with the next key. baseUrl moves to
                // that key too, so continuation pages use the key that answered.
                while (json.has(Config.KEY_ERROR) && keyIndex < keys.length - 1) {
                    // The loop stops at the last key. If that key also errors, the error JSON
                    // falls through: it has no token, so endReached is set, and reading the items
                    // fails into the outer catch, giving an empty list.
                    keyIndex++;
                    // The replace only changes the URL where Config.PARAM_KEY is directly followed
                    // by the old key.
                    baseUrl = baseUrl.replace(Config.PARAM_KEY + keys[keyIndex - 1], Config.PARAM_KEY + keys[keyIndex]);
                    url = url.replace(Config.PARAM_KEY + keys[keyIndex - 1], Config.PARAM_KEY + keys[keyIndex]);
                    response = HttpClient.fetchText(url);
                    json = new JSONObject(response);
                }

                // The stored token is what the next continuation request appends to baseUrl.
                if (json.has(Config.KEY_NEXT_PAGE_TOKEN)) {
                    continuationToken = json.getString(Config.KEY_NEXT_PAGE_TOKEN);
                    endReached = false;
                } else {
                    endReached = true;
                }

                // A response without the items array throws here, and the outer catch returns an
                // empty list.
                JSONArray array = json.getJSONArray(Config.KEY_ITEMS);
                SimpleDateFormat dateFormat = new SimpleDateFormat(Config.DATE_PATTERN);
                // Published dates are read as UTC before being turned into a relative age.
                dateFormat.setTimeZone(TimeZone.getTimeZone(Config.TIMEZONE_UTC));
                // Reused across items: if one item's date fails to parse, it keeps the previous
                // item's date, or the current time for the first item.
                Date publishedAt = new Date();

                PlaylistDatabase db = PlaylistDatabase.getInstance(context);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = (JSONObject) array.get(i);
                    // Items without an id object are skipped and do not appear in the output.
                    if (!item.has(Config.KEY_ID)) continue;

                    // Only ParseException is caught. A missing snippet or published date throws a
                    // JSON exception that ends the page with the tracks built so far.
                    try {
                        JSONObject snippet = item.getJSONObject(Config.KEY_SNIPPET);
                        String strPublished = snippet.getString(Config.KEY_PUBLISHED_AT);
                        publishedAt = dateFormat.parse(strPublished);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    String defaultThumbnailUrl = "";
                    // Placeholders; DetailsLoadTask replaces views and duration once the details
                    // request returns.
                    String views = "0";
                    String duration = "0";
                    String videoId = "";
                    // A missing videoId under id is swallowed here, leaving the empty string that
                    // triggers the fallback below.
                    try {
                        videoId = item.getJSONObject(Config.KEY_ID).getString(Config.KEY_VIDEO_ID);
                    } catch (Exception e) {
                    }
                    if (videoId == null || videoId.isEmpty()) {
                        // This fallback is outside any try, so a missing resource object here also
                        // stops the page at the outer catch.
                        videoId = item.getJSONObject(Config.KEY_SNIPPET)
                                .getJSONObject(Config.KEY_RESOURCE_ID).getString(Config.KEY_VIDEO_ID);
                    }

                    String age = null;
                    try {
                        // With day resolution, a date three days back gives a locale string such
                        // as "3 days ago".
                        age = DateUtils.getRelativeTimeSpanString(publishedAt.getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        age = "";
                    }

                    String title = null;
                    try {
                        title = item.getJSONObject(Config.KEY_SNIPPET).getString(Config.KEY_TITLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        title = "";
                    }

                    String channelTitle = null;
                    try {
                        channelTitle = item.getJSONObject(Config.KEY_SNIPPET).getString(Config.KEY_CHANNEL_TITLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        channelTitle = "";
                    }

                    // The watch URL is Config.PREFIX_BY followed directly by the video id.
                    String watchUrl = Config.PREFIX_BY + videoId;

                    String thumbnailUrl = "";
                    // Left empty when the item has no max-resolution thumbnail.
                    try {
                        thumbnailUrl = item.getJSONObject(Config.KEY_SNIPPET)
                                .getJSONObject(Config.KEY_THUMBNAILS)
                                .getJSONObject(Config.KEY_MAX_RES).getString(Config.KEY_URL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        defaultThumbnailUrl = item.getJSONObject(Config.KEY_SNIPPET)
                                .getJSONObject(Config.KEY_THUMBNAILS)
                                .getJSONObject(Config.KEY_DEFAULT).getString(Config.KEY_URL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Stays 0 until DetailsLoadTask computes it from likes and dislikes.
                    float rating = 0;

                    // Saved paths are looked up by video id. When either is stored, the stored media
                    // and fallback URLs replace the ones on the new track.
                    boolean[] saved = db.getFlags(videoId);
                    // Index 0 of the flags is the audio-saved state and index 1 the video-saved
                    // state.
                    boolean audioSaved = saved[0];
                    boolean videoSaved = saved[1];

                    Track vid = new Track(Config.SOURCE_YOUTUBE, videoId, age, title, channelTitle, watchUrl,
                            thumbnailUrl, rating, views, duration, audioSaved, false);
                    // A saved video shows done (isSaved), not as an audio download in progress.
                    vid.isSaved = videoSaved;
                    if (audioSaved || videoSaved) {
                        // Index 0 holds the stored media URL and index 1 the fallback URL.
                        String[] urls = db.getUrls(vid.videoId);
                        vid.mediaUrl = urls[0];
                        vid.fallbackUrl = urls[1];
                    }

                    vid.defaultThumbnailUrl = defaultThumbnailUrl;
                    // Output keeps the response order, minus any skipped items.
                    output.add(vid);
                }
            } catch (Exception e) {
                // Any failure ends the page but still returns the tracks collected so far, so the
                // listener gets a list, not the end-of-list signal.
                e.printStackTrace();
            }
            return output;
        }

        @Override
        protected void onPostExecute(ArrayList<Track> result) {
            // Null only comes from the endReached branch, so an empty list is still delivered as
            // tracks.
            if (result != null) {
                listener.onTracksLoaded(result);
                // The listener first sees tracks with placeholder views, duration and rating, and
                // then the same list again from DetailsLoadTask.
                new DetailsLoadTask().execute(result);
            } else
                listener.onEndReached();
            super.onPostExecute(result);
        }
    }

    /**
     * Joins the three groups of Config.PATTERN_DURATION with Config.DURATION_SEPARATOR, adding the
     * first only when present and using "00" for a missing second or third. Groups "1", none and
     * "30" give 1, 00 and 30 joined by the separator; no match gives "".
     */
    private String formatDuration(String duration) {
        String out = "";

        String regex = Config.PATTERN_DURATION;

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(duration);

        if (m.find()) {
            MatchResult res = m.toMatchResult();
            out += (res.group(1) != null ? (res.group(1) + Config.DURATION_SEPARATOR) : "");
            out += (res.group(2) != null ? (res.group(2) + Config.DURATION_SEPARATOR) :
                    ("00" + Config.DURATION_SEPARATOR));
            out += (res.group(3) != null ? res.group(3) : "00");
        }

        return out;
    }

    /**
     * Requests details for a whole page of tracks in one call and writes the results into those
     * same Track objects.
     */
    public class DetailsLoadTask extends AsyncTask<ArrayList<Track>, Void, ArrayList<Track>> {
        @Override
        protected ArrayList<Track> doInBackground(ArrayList<Track>... params) {
            // This is the same list, holding the same Track objects, that was passed to
            // onTracksLoaded.
            ArrayList<Track> videos = params[0];
            if (videos.size() != 0) {
                try {
                    String ids = "";
                    for (Track vid : videos) {
                        // For ids a and b this builds a, separator, b, separator; the last
                        // separator is removed before fetching.
                        ids += vid.videoId + Config.ID_SEPARATOR;
                    }
                    // Uses the key at the current keyIndex with no retry. On an error response,
                    // reading items throws and the tracks come back unchanged.
                    String url = Config.DETAILS_URL_PREFIX + keys[keyIndex]
                            + Config.QUERY_START + Config.KEY_ID + Config.PARAM_EQ + ids;

                    // drop the trailing separator
                    url = url.substring(0, url.length() - 1);
                    String response = HttpClient.fetchText(url);
                    JSONObject json = new JSONObject(response);
                    JSONArray array = json.getJSONArray(Config.KEY_ITEMS);
                    // Each result is matched to a track by id. The break means only the first
                    // track with a duplicated id is updated.
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            // A result missing content details, statistics or id is skipped
                            // through the catch below it.
                            JSONObject details = ((JSONObject) array.get(i))
                                    .getJSONObject(Config.KEY_CONTENT_DETAILS);
                            JSONObject stats = ((JSONObject) array.get(i))
                                    .getJSONObject(Config.KEY_STATISTICS);
                            String id = ((JSONObject) array.get(i)).getString(Config.KEY_ID);
                            for (Track vid : videos) {
                                if (vid.videoId.equals(id)) {
                                    int likes = 0;
                                    try {
                                        // Each statistic is read on its own, so a missing one
                                        // stays 0 without affecting the others.
                                        likes = stats.getInt(Config.KEY_LIKES);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    String duration = "";
                                    try {
                                        // A missing or unparsable duration leaves an empty string,
                                        // not the earlier "0" placeholder.
                                        duration = formatDuration(details.getString(Config.KEY_DURATION));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    int views = 0;
                                    try {
                                        views = stats.getInt(Config.KEY_VIEWS);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    int dislikes = 0;
                                    try {
                                        dislikes = stats.getInt(Config.KEY_DISLIKES);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The view count is grouped by the default locale, e.g.
                                    // 1234567 as "1,234,567".
                                    vid.duration = duration;
                                    vid.views = NumberFormat.getIntegerInstance().format(views);
                                    // With no likes and no dislikes there is no rating: 0. Example:
                                    // 90 likes and 10 dislikes give 90.0.
                                    float rating = dislikes + likes == 0 ? 0 : (((float) likes / (dislikes + likes)) * 100);
                                    vid.rating = rating;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The list is returned even when the request fails, so onTracksUpdated is called for
            // every page.
            return videos;
        }

        @Override
        protected void onPostExecute(ArrayList<Track> result) {
            deliverDetails(result);
        }

        /**
         * Overriding this method changes where the updated tracks go, without touching
         * onPostExecute.
         */
        protected void deliverDetails(ArrayList<Track> result) {
            listener.onTracksUpdated(result);
        }
    }
}
