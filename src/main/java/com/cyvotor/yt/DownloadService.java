/*
 * Receives start intents carrying a Track and an action code. Codes 1 and 2 queue a download task,
 * and codes 9 and 10 cancel the matching task. Tasks run one after another on a single background
 * thread. Progress, completion and cancellation are reported on the main thread to the fragment
 * held in SearchHostActivity.fragment. The static task list is shared by every instance of the
 * service, and the service stops itself once that list empties.
 */
package com.cyvotor.yt;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Downloads a track's audio (action 1) or video (action 2), one at a time, into
 * Config.storagePath, and cancels a waiting or running one (actions 9 and 10, the queue buttons).
 * Every state reaches the fragment that SearchHostActivity shows, on the main thread.
 */
public class DownloadService extends Service {
    /**
     * A single worker thread, so a second download waits in the queue until the first returns; the
     * tests rely on this to see one row saving and another waiting.
     */
    private static final Executor downloads = Executors.newSingleThreadExecutor();
    /**
     * Touched only from onStartCommand, onPostExecute and onCancelled, all on the main thread.
     * Being static, it outlives any one service instance.
     */
    private static final ArrayList<DownloadTask> tasks = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Track track = (Track) intent.getSerializableExtra(Config.trackExtraKey);
        int action = intent.getIntExtra(Config.actionExtraKey, 0);
        // Actions 1 and 9 mean audio, and 2 and 10 mean video, so one flag serves both queueing
        // and cancelling.
        boolean audio = action == 1 || action == 9;
        if (action == 1 || action == 2) {
            DownloadTask task = new DownloadTask(track, audio);
            tasks.add(task);
            // The row is told before the task is queued. A waiting task's row changes again only
            // when doInBackground publishes -1.
            if (audio) SearchHostActivity.fragment.onAudioStopped(track);
            else SearchHostActivity.fragment.onVideoStopped(track);
            task.executeOnExecutor(downloads);
        } else {
            // Cancels the first task for the same track and kind. If none matches, nothing happens
            // and the service keeps running.
            for (DownloadTask task : tasks) {
                if (task.track.trackId == track.trackId && task.audio == audio) {
                    // A task still in the queue never reaches doInBackground, so started stays
                    // false. A running one is interrupted and leaves its read loop at the next
                    // isCancelled check.
                    task.cancel(true);
                    break;
                }
            }
        }
        // If the process is killed, the platform does not restart the service, so queued downloads
        // are lost rather than redelivered.
        return START_NOT_STICKY;
    }

    private class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
        final Track track;
        final boolean audio;
        final File file;
        /**
         * Written on the worker thread and read in onCancelled on the main thread, hence volatile.
         */
        volatile boolean started = false;

        DownloadTask(Track track, boolean audio) {
            this.track = track;
            this.audio = audio;
            file = new File(Config.storagePath, track.videoId + (audio ? Config.AUDIO_FILE_SUFFIX : Config.VIDEO_FILE_SUFFIX));
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            started = true;
            // -1 is not a percentage; onProgressUpdate treats any negative value as "started",
            // which moves the row from waiting to saving.
            publishProgress(-1);
            try {
                if (!track.resolveUrl()) return false;
                URLConnection con = new URL(track.resolvedUrl).openConnection();
                // Kept as a long so done * 100 cannot overflow int on large files. For example,
                // 5,000,000 of 20,000,000 bytes gives 500,000,000 / 20,000,000 = 25 percent.
                long length = con.getContentLength();
                // Creates storagePath if it is missing; opening the output stream would fail
                // without it.
                file.getParentFile().mkdirs();
                InputStream in = con.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                // Cancellation is checked before every read, so a cancelled download stops within
                // one 8 KB buffer.
                while (!isCancelled() && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    publishProgress((int) (done * 100 / length));
                }
                out.close();
                in.close();
                // After a cancel, AsyncTask passes this result to onCancelled instead of
                // onPostExecute; the cleanup happens there.
                if (isCancelled()) return false;
                PlaylistDatabase db = PlaylistDatabase.getInstance(DownloadService.this);
                // Audio and video paths go to separate columns of the same key, so saving one
                // keeps the other.
                if (audio) db.saveUrl(track.videoId, file.getAbsolutePath(), track.title);
                else db.saveAltUrl(track.videoId, file.getAbsolutePath(), track.title);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure after the file was opened removes the partial file; when resolveUrl
                // fails, no file exists yet.
                file.delete();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            SearchResultsFragment fragment = SearchHostActivity.fragment;
            if (values[0] < 0) {
                if (audio) fragment.onAudioStarted(track);
                else fragment.onVideoStarted(track);
            } else if (audio) fragment.setAudioProgress(track.trackId, values[0]);
            else fragment.setVideoProgress(track.trackId, values[0]);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            SearchResultsFragment fragment = SearchHostActivity.fragment;
            if (ok && audio) {
                // Setting the path on the Track lets the row open the saved file without another
                // database read.
                track.mediaUrl = file.getAbsolutePath();
                fragment.onAudioDone(track);
            } else if (ok) {
                track.fallbackUrl = file.getAbsolutePath();
                fragment.onVideoDone(track);
            } else if (audio) fragment.onAudioReset(track);
            else fragment.onVideoReset(track);
            finished();
        }

        @Override
        protected void onCancelled(Boolean ok) {
            SearchResultsFragment fragment = SearchHostActivity.fragment;
            // A task cancelled while waiting has written nothing, so only the row is reset. A
            // running one also has its file and database path removed.
            if (!started) {
                if (audio) fragment.onAudioCancelled(track);
                else fragment.onVideoCancelled(track);
            } else {
                // A running download stops: its partial file and any saved path go.
                file.delete();
                PlaylistDatabase db = PlaylistDatabase.getInstance(DownloadService.this);
                if (audio) {
                    db.clearUrl(track.videoId);
                    fragment.resetAudioByPath(track.videoId);
                } else {
                    db.clearAltUrl(track.videoId);
                    fragment.resetVideoByPath(track.videoId);
                }
            }
            finished();
        }

        private void finished() {
            tasks.remove(this);
            // Stops the service only when no task of any instance remains queued or running.
            if (tasks.isEmpty()) stopSelf();
        }
    }
}
