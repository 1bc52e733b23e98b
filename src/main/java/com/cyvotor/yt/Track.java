package com.cyvotor.yt;

import android.util.Base64;
import android.util.Log;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptableObject;

public class Track implements Serializable {
    public int trackId;
    public String videoId;
    public String age;
    public String title;
    public String author;
    public String sourceUrl;
    public String thumbnailUrl;
    public String defaultThumbnailUrl;
    public float rating;
    public String views;
    public String duration;
    public int retryCount = 0;
    public String host;
    public int score = 0;
    public int rank = 0;
    public String mediaUrl;
    public String fallbackUrl;
    public boolean isPlayable = false;
    public boolean isAudioSaving = false;
    public boolean isSaved = false;
    public boolean isVideoSaving = false;
    public boolean isHidden = false;
    public boolean isExplicit = false;
    public boolean isAudioWaiting = false;
    public boolean isVideoWaiting = false;
    public boolean isPreparing = false;
    public boolean isPlaying = false;
    public int playedPercent = 0;
    public int bufferedPercent = 0;
    public Strategy[] strategies = new Strategy[]{
            new Strategy() {
                @Override
                public boolean attempt() {
                    if (tryLegacyApi()) {
                        Log.e(String.valueOf(45), String.valueOf(0));
                        return true;
                    }
                    return false;
                }
            },
            new Strategy() {
                @Override
                public boolean attempt() {
                    if (tryApiUrl()) {
                        Log.e(String.valueOf(45), String.valueOf(1));
                        return true;
                    }
                    return false;
                }
            },
            new Strategy() {
                @Override
                public boolean attempt() {
                    if (tryDirectApi()) {
                        Log.e(String.valueOf(45), String.valueOf(2));
                        return true;
                    }
                    return false;
                }
            },
            new Strategy() {
                @Override
                public boolean attempt() {
                    if (tryRemoteScript()) {
                        Log.e(String.valueOf(45), String.valueOf(3));
                        return true;
                    }
                    return false;
                }
            }
    };
    public int stage;
    public String resolvedUrl;

    
    public Track(String aId) {
        videoId = aId;
    }

    
    public Track(String aId, String title, String url, String backup) {
        this.trackId = (int) (Math.random() * Integer.MAX_VALUE);
        if (backup != null) this.trackId *= -1;
        this.videoId = aId;
        this.title = title;
        this.mediaUrl = url;
        this.fallbackUrl = backup;
        this.score = 100;
        this.rank = 100;
    }

    
    public Track(String aSource, String aId, String aAge, String aTitle, String aAuthor, String aUrl, String aThumbnailUrl, float aRating, String aViews, String aDuration, boolean isPlayable, boolean isAudioSaving) {
        this.trackId = (int) (Math.random() * Integer.MAX_VALUE);
        this.host = aSource;
        this.videoId = aId;
        this.age = aAge;
        this.title = aTitle;
        this.author = aAuthor;
        this.sourceUrl = aUrl;
        this.thumbnailUrl = aThumbnailUrl;
        this.rating = aRating;
        this.views = aViews;
        this.duration = aDuration;
        this.isPlayable = isPlayable;
        this.isAudioSaving = isAudioSaving;
    }

    public Track(Track track) {
        trackId = track.trackId;
        videoId = track.videoId;
        age = track.age;
        title = track.title;
        author = track.author;
        sourceUrl = track.sourceUrl;
        thumbnailUrl = track.thumbnailUrl;
        defaultThumbnailUrl = track.defaultThumbnailUrl;
        rating = track.rating;
        views = track.views;
        duration = track.duration;
        retryCount = track.retryCount;
        host = track.host;
        score = track.score;
        rank = track.rank;
        mediaUrl = track.mediaUrl;
        fallbackUrl = track.fallbackUrl;
        isPlayable = track.isPlayable;
        isAudioSaving = track.isAudioSaving;
        isSaved = track.isSaved;
        isVideoSaving = track.isVideoSaving;
        isHidden = track.isHidden;
        isExplicit = track.isExplicit;
    }

    @Override
    public String toString() {
        return title;
    }

    public boolean runStrategy(final int index) {
        return strategies[index].attempt();
    }

    public boolean resolveUrl() {
        try {
            for (int i = 0; i < strategies.length; i++) {
                if (strategies[Config.order[i]].attempt())
                    return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            if (host.contains(Config.PRIMARY_HOST)) {
                if (tryApiUrl()) {
                    Log.e(String.valueOf(45), String.valueOf(1));
                } else if (tryDirectApi()) {
                    Log.e(String.valueOf(45), String.valueOf(2));
                } else if (tryRemoteScript()) {
                    Log.e(String.valueOf(45), String.valueOf(3));
                } else if (tryLegacyApi()) {
                    Log.e(String.valueOf(45), String.valueOf(0));
                } else
                    return false;
            } else if (host.contains(Config.REDIRECT_HOST)) {
                if (!resolveRedirect()) resolvedUrl = sourceUrl;
            } else
                return false;
        }
        return true;
    }

    private boolean resolveRedirect() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(sourceUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            String location = connection.getHeaderField(Config.REDIRECT_HEADER);
            connection.disconnect();
            if (location != null)
                resolvedUrl = location;
            else
                resolvedUrl = sourceUrl;
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    private boolean tryApiUrl() {
        try {
            stage = 1;
            final String verificationUrl = Config.API_BASE_URL + Config.CHECK_PATH + sourceUrl + Config.CHECK_TIME_PARAM + evaluateAt(System.currentTimeMillis());
            String initResponse = HttpClient.fetchText(verificationUrl);
            Log.e(String.valueOf(45), initResponse);
            if (initResponse != null && initResponse.equals(videoId)) {
                initResponse = HttpClient.fetchText(Config.API_BASE_URL + Config.STATUS_PATH + videoId + Config.STATUS_TIME_PARAM + evaluateAt(System.currentTimeMillis()));
                if (initResponse == null || initResponse.toLowerCase(Locale.ENGLISH).contains(Config.ERROR_MARKER))
                    return false;
                JSONObject migiJson = new JSONObject(initResponse.substring(7, initResponse.length() - 1));
                String status = migiJson.getString(Config.STATUS_KEY);
                String dashMedia = migiJson.getString(Config.MEDIA_KEY);
                String key = migiJson.getString(Config.TOKEN_KEY);
                String expiration = migiJson.getString(Config.EXPIRATION_KEY);

                // Wait for the media to be prepared, ten polls at most, as tryRemoteScript does
                for (int timeoutRetries = 10; !status.equals(Config.STATUS_READY); timeoutRetries--) {
                    if (timeoutRetries == 0) return false;
                    Thread.sleep(1000);
                    try {
                        initResponse = HttpClient.fetchText(Config.API_BASE_URL + Config.STATUS_PATH + videoId + Config.STATUS_TIME_PARAM + evaluateAt(System.currentTimeMillis()));
                        migiJson = new JSONObject(initResponse.substring(7, initResponse.length() - 1));
                        status = migiJson.getString(Config.STATUS_KEY);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resolvedUrl = "";
                    }
                }
                final String url = Config.API_BASE_URL + Config.DOWNLOAD_PATH + videoId.replace(Config.ID_SEARCH, Config.ID_REPLACEMENT_PREFIX + Config.ID_REPLACEMENT_SUFFIX) + Config.PARAM_SEPARATOR + Config.EXPIRATION_KEY + Config.EQUALS + expiration + Config.PARAM_SEPARATOR + Config.TOKEN_KEY + Config.EQUALS + KeyDecrypter.decrypt(key) + Config.PARAM_SEPARATOR + Config.MEDIA_KEY + Config.EQUALS + dashMedia + evaluateScript(dashMedia).replace(dashMedia, "");
                if (HttpClient.isUrlAlive(url)) {
                    resolvedUrl = url;
                    return true;
                } else {
                    HttpURLConnection site = (HttpURLConnection) new URL(url).openConnection();
                    site.setInstanceFollowRedirects(false);
                    String newUrl = site.getHeaderField(Config.REDIRECT_HEADER).replace(" ", Config.SPACE_REPLACEMENT);
                    site.disconnect();
                    if (HttpClient.isUrlAlive(newUrl)) {
                        resolvedUrl = newUrl;
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean tryLegacyApi() {
        stage = 0;
        HashMap<String, String> params = new HashMap<>();
        params.put(Config.ID, videoId);
        params.put(Config.ENABLE_PARAM, String.valueOf(1));
        params.put(Config.TYPE_PARAM, Config.TYPE_VALUE);
        params.put(Config.DISABLE_PARAM, String.valueOf(0));
        final String response = HttpClient.postForm(Config.LEGACY_API_URL + Config.LEGACY_API_PATH, params);
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                int res = json.getInt(Config.RESULT_KEY);
                if (res == 0) {
                    resolvedUrl = json.getString(Config.LINK_KEY);
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean tryDirectApi() {
        try {
            stage = 2;
            String response = HttpClient.fetchText(Config.DIRECT_API_URL + sourceUrl);
            Log.e(String.valueOf(45), response);
            JSONObject json = new JSONObject(response);
            final String atdUrl = json.getString(Config.DIRECT_URL_KEY);
            if (HttpClient.isUrlAlive(atdUrl)) {
                resolvedUrl = atdUrl;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean tryRemoteScript() {
        try {
            stage = 3;
            String response = HttpClient.fetchText(Config.REMOTE_API_URL + videoId);
            Log.e(String.valueOf(45), response);
            JSONObject json = new JSONObject(response);
            String status = json.getString(Config.STATUS_KEY);
            boolean mediaReady = json.has(Config.READY_KEY) && json.getBoolean(Config.READY_KEY);
            int queue = json.has(Config.QUEUE_KEY) ? json.getInt(Config.QUEUE_KEY) : 0;
            author = status;

            // Wait for requested media to be prepared
            for (int timeoutRetries = 10; !mediaReady && timeoutRetries > 0; timeoutRetries--) {
                Thread.sleep(1000);
                response = HttpClient.fetchText(Config.REMOTE_API_URL + videoId);
                json = new JSONObject(response);
                Log.e(String.valueOf(45), response);

                if (!status.equals(json.getString(Config.STATUS_KEY)) || (json.has(Config.QUEUE_KEY) && queue != json.getInt(Config.QUEUE_KEY)) || (json.has(Config.READY_KEY) && mediaReady != json.getBoolean(Config.READY_KEY))) {
                    status = json.getString(Config.STATUS_KEY);
                    if (json.has(Config.QUEUE_KEY)) queue = json.getInt(Config.QUEUE_KEY);

                    if (json.has(Config.READY_KEY) && json.getBoolean(Config.READY_KEY))
                        mediaReady = true;
                    else
                        mediaReady = false;

                    if (mediaReady)
                        timeoutRetries = 0;
                    else
                        timeoutRetries = 30;
                }
            }

            final String graFeedUrl = json.getString(Config.FEED_URL_KEY);
            if (HttpClient.isUrlAlive(graFeedUrl)) {
                resolvedUrl = graFeedUrl + Config.PARAM_SEPARATOR + Config.FEED_EXTRA_PARAM + Config.EQUALS + String.valueOf(2);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String evaluateAt(final long timestamp) {
        return runScript(String.valueOf(timestamp));
    }

    private String evaluateScript(final String argument) {
        return runScript(argument);
    }

    private String runScript(final String argument) {
        final Context context = Context.enter();
        try {
            final ScriptableObject scope = context.initStandardObjects();
            context.setOptimizationLevel(-1);
            ScriptableObject.putProperty(scope, Config.SCRIPT_ARGUMENT, argument);
            final Script script = context.compileString(new String(Base64.decode(Config.SCRIPT_BASE64, Base64.NO_WRAP)) + Config.SCRIPT_CALL_PREFIX + Config.SCRIPT_ARGUMENT + Config.SCRIPT_CALL_SUFFIX, Config.SCRIPT_SOURCE_NAME, 1, null);
            return Context.toString(script.exec(context, scope));
        } finally {
            Context.exit();
        }
    }

    interface Strategy extends Serializable {
        boolean attempt();
    }
}
