/*
 * Holds every address, parameter name, JSON key, SQL template, label and preference key the app
 * reads, plus public static fields that other code fills in and any class may read. Every remote
 * address is concatenated from SERVER once, when the class loads. So the yt.server property must
 * be set before Config is first used, and changing it afterwards moves none of them. The constants
 * come in groups used together: an address prefix, the parameter names and separators appended to
 * it, and the JSON keys read from the reply.
 */
package com.cyvotor.yt;

import android.app.SearchManager;
import android.graphics.Typeface;

// Addresses, keys, labels and settings the app reads. Every remote address starts from the
// yt.server system property, so one setting points the app at its services.
public class Config {
    /**
     * Without the property, every service address points at port 8080 on the device itself.
     */
    public static final String SERVER = System.getProperty("yt.server", "http://localhost:8080");

    // Set by PlaylistApplication.loadSettings.
    public static String reportTargetPrefix, reportTargetSuffix, cY, cZ, da, de, dk, separator, dt,
            dv, dw, dx, dy, listDelimiter, cH, cE, cF, cl, bV, bW, bX, appFolder, h, i, S, T, z, b,
            c, d, f, g, k, j, G, I, v, aa, ab, ac, ad, ae, Y, R, Q, B, U, V, w, x, y, A, C, E, F,
            H, K, L, M, N, O, P, W, X, J, D, p, q, r, s, t, u, e, dD, Z, ag, ah, aj, ak, al,
            storagePath, an, ao, ap, aq, ar, ai, as, at, au, av, aw, ax, ay, az, aA, dG, aB, aC,
            aD, aE, aF, aG, fontAssetPath, aJ, aK, aL, aM, aN, aO, aP, aQ, aR, aS, aT, aU,
            cancelLabel, aW, aX, aY, aZ, ba, bb, bc, bd, be, bf, bg, bh, bi, bj, bk, bl, bm, bn,
            bo, bq, br, bs, bt, by, bz, bA, storagePathKey, bB, bC, bD, bE, okLabel, dE, dF, bG,
            bH, bI, bJ, bK, bL, bM, bN, bO, bP, bQ, bR, bS, bT, bU, bY, dH, bZ, ca, cb, cc, cd, cf,
            cg, cj, ci, ck, cm, cn, co, cp, cq, cr, bu, cs, ct, cu, cv, cw, cx, cz, cy, cA, cB, cC,
            cG, cI, cJ, cK, cL, cM, cN, cO, cT, cP, cQ, cR, cS, cU, versionLabel, cW, cX, db, dc,
            dd, df, dg, dh, di, dj, dl, dm, firstJoinedText, secondJoinedText, dp, ds, du,
            collapsedText, dB, dC;
    public static boolean bv, bw, bx, dq;
    public static int ce;
    /**
     * Indices of Track's strategies, in the order resolveUrl tries them. The tests restore it to
     * {1, 2, 3, 0}, and an array naming fewer strategies still falls back to the rest.
     */
    public static int[] order;
    public static Typeface typeface;

    // Video data service
    public static final String URL_SEARCH_PREFIX = SERVER + "/data/search?key=";
    public static final String URL_TRENDING = SERVER + "/data/feed?chart=trending&key=";
    public static final String URL_MUSIC = SERVER + "/data/feed?chart=music&key=";
    public static final String URL_GAMING = SERVER + "/data/feed?chart=gaming&key=";
    public static final String URL_NEWS = SERVER + "/data/feed?chart=news&key=";
    public static final String URL_LIVE = SERVER + "/data/feed?chart=live&key=";
    public static final String DETAILS_URL_PREFIX = SERVER + "/data/videos?key=";
    public static final String SUGGEST_URL = SERVER + "/data/suggest?q=";
    public static final String PREFIX_BY = SERVER + "/watch?v=";
    public static final String MODE_TRENDING = "@trending", MODE_MUSIC = "@music", MODE_GAMING = "@gaming",
            MODE_NEWS = "@news", MODE_LIVE = "@live";
    public static final String QUERY_START = "&", PARAM_Q = "q", PARAM_EQ = "=", PARAM_PAGE_TOKEN = "pageToken",
            PARAM_KEY = "key=";
    /**
     * Starts with "&", so it can follow any other parameter in a query string.
     */
    public static final String EXTRA_PARAMS = "&safeSearch=strict";
    public static final String ENCODING = "UTF-8", CHARSET = "UTF-8", POST_METHOD = "POST";
    public static final String KEY_ERROR = "error", KEY_NEXT_PAGE_TOKEN = "nextPageToken", KEY_ITEMS = "items";
    public static final String KEY_ID = "id", KEY_SNIPPET = "snippet", KEY_PUBLISHED_AT = "publishedAt";
    public static final String KEY_VIDEO_ID = "videoId", KEY_RESOURCE_ID = "resourceId";
    public static final String KEY_TITLE = "title", KEY_CHANNEL_TITLE = "channelTitle";
    /**
     * Despite the constant's name, the larger thumbnail is looked up under the JSON key "high".
     */
    public static final String KEY_THUMBNAILS = "thumbnails", KEY_MAX_RES = "high", KEY_DEFAULT = "default", KEY_URL = "url";
    public static final String KEY_CONTENT_DETAILS = "contentDetails", KEY_DURATION = "duration";
    public static final String KEY_STATISTICS = "statistics", KEY_VIEWS = "viewCount", KEY_LIKES = "likeCount",
            KEY_DISLIKES = "dislikeCount";
    /**
     * The quoted 'T' and 'Z' are literal text, so the pattern carries no zone. A parser must be
     * given TIMEZONE_UTC, or the timestamps would be read in the device's zone.
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'", TIMEZONE_UTC = "UTC";
    /**
     * Matches ISO 8601 durations that start with PT. "PT1H2M3S" gives groups 1, 2 and 3, while
     * "PT45S" leaves the hour and minute groups null. A duration with days, such as "P1DT2H", does
     * not match at all.
     */
    public static final String PATTERN_DURATION = "PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?", DURATION_SEPARATOR = ":";
    public static final String ID_SEPARATOR = ",";
    public static final String SOURCE_YOUTUBE = "videos", PRIMARY_HOST = "video", REDIRECT_HOST = "redirect";

    // Media conversion services behind Track's strategies
    public static final String LEGACY_API_URL = SERVER + "/legacy", LEGACY_API_PATH = "/convert";
    public static final String ID = "id", ENABLE_PARAM = "audio", DISABLE_PARAM = "video", TYPE_PARAM = "format",
            TYPE_VALUE = "mp3";
    public static final String RESULT_KEY = "result", LINK_KEY = "link";
    public static final String API_BASE_URL = SERVER + "/api";
    public static final String CHECK_PATH = "/check?url=", CHECK_TIME_PARAM = "&t=";
    public static final String STATUS_PATH = "/status?id=", STATUS_TIME_PARAM = "&t=", DOWNLOAD_PATH = "/download?id=";
    public static final String STATUS_KEY = "status", STATUS_READY = "ready", MEDIA_KEY = "media", TOKEN_KEY = "token",
            EXPIRATION_KEY = "expires", ERROR_MARKER = "error";
    /**
     * Prefix and suffix together give "%2D", the percent-encoding of the "-" in ID_SEARCH.
     */
    public static final String ID_SEARCH = "-", ID_REPLACEMENT_PREFIX = "%2", ID_REPLACEMENT_SUFFIX = "D";
    /**
     * "%20" is the percent-encoded space, and REDIRECT_HEADER is the standard HTTP header that
     * carries a redirect's target.
     */
    public static final String PARAM_SEPARATOR = "&", EQUALS = "=", SPACE_REPLACEMENT = "%20", REDIRECT_HEADER = "Location";
    public static final String DIRECT_API_URL = SERVER + "/direct?url=", DIRECT_URL_KEY = "url";
    public static final String REMOTE_API_URL = SERVER + "/remote/";
    public static final String READY_KEY = "ready", QUEUE_KEY = "queue", FEED_URL_KEY = "feed", FEED_EXTRA_PARAM = "quality";
    /**
     * Requests identify with a browser User-Agent and ask for English content.
     */
    public static final String HEADER_NAME = "User-Agent", HEADER_VALUE = "Mozilla/5.0";
    public static final String EXTRA_HEADER_NAME = "Accept-Language", EXTRA_HEADER_VALUE = "en-US";
    // A small script that signs its argument: sign(s) gives s followed by its signature parameter. The
    // argument reaches the script as the variable SCRIPT_ARGUMENT, never as source text.
    public static final String SCRIPT_BASE64 = "ZnVuY3Rpb24gc2lnbihzKXt2YXIgaD03O2Zvcih2YXIgaT0wO2k8cy5sZW5ndGg7aSsrKWg9KGgqMzErcy5jaGFyQ29kZUF0KGkpKXwwO3JldHVybiBzKycmc2lnPScrKGg+Pj4wKS50b1N0cmluZygxNik7fQ==";
    public static final String SCRIPT_CALL_PREFIX = "sign(", SCRIPT_CALL_SUFFIX = ")", SCRIPT_SOURCE_NAME = "sign",
            SCRIPT_ARGUMENT = "signArgument";

    // Downloads database
    public static final String DATABASE_NAME = "playlist.db", TABLE_NAME = "downloads";
    public static final String KEY_COLUMN = "video_key", URL_COLUMN = "url", ALT_URL_COLUMN = "alt_url",
            ORDER_COLUMN = "title", TIMESTAMP_COLUMN = "saved_at";
    /**
     * Filled by String.format with seven values: the table, then six column names. The first
     * column becomes the auto-incrementing integer row id and the fifth the one INTEGER data
     * column. The constants above name only five columns.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT)";
    /**
     * The last %s takes a whole condition. A "?" PLACEHOLDER in it lets SQLite bind the key as an
     * argument instead of pasting it into the statement.
     */
    public static final String SELECT_URLS_SQL = "SELECT %s, %s FROM %s WHERE %s";
    public static final String PLACEHOLDER = "?";

    // Screen and downloads
    public static final String suggestionColumn = SearchManager.SUGGEST_COLUMN_TEXT_1;
    public static final String searchHint = "Search videos";
    /**
     * Row buttons show these joined. For example, audioIcon + waitIcon gives "Audio waiting" on a
     * queued audio download, and progressSuffix follows a percentage while a file saves.
     */
    public static final String audioIcon = "Audio ", videoIcon = "Video ", downloadIcon = "download", waitIcon = "waiting",
            progressIcon = "saving", playIcon = "play", stopIcon = "stop", progressSuffix = "%";
    /**
     * Both labels are the same word, so the preview button's state shows only in the icon before
     * it: "play preview" when idle, "waiting preview" or "stop preview" when busy.
     */
    public static final String previewIdleLabel = "preview", previewBusyLabel = "preview";
    public static final String countdownPrefix = " (", countdownSuffix = ")";
    public static final String uriPrefix = "file:", pathSeparator = "/";
    public static final String audioMimeType = "audio/*", videoMimeType = "video/*";
    public static final String audioOpenError = "No app opens this audio", videoOpenError = "No app opens this video";
    public static final String trackExtraKey = "track", actionExtraKey = "action";
    /**
     * A download is saved as the video id plus one of these suffixes in storagePath, so a track
     * has at most one audio file and one video file.
     */
    public static final String AUDIO_FILE_SUFFIX = ".mp3", VIDEO_FILE_SUFFIX = ".mp4";
    /**
     * Unlike the constants around it, this flag is mutable.
     */
    public static boolean tintCards = true;

    // Preference keys
    public static final String PREF_FLAGGED = "flagged", PREF_ENTRIES = "entries", PREF_RESTRICTED = "restricted",
            PREF_DOWNLOAD_NOTICE = "download_notice";
}
