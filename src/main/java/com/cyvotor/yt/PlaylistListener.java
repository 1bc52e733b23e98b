package com.cyvotor.yt;

import java.util.ArrayList;

public interface PlaylistListener {
    void onLoadStarted();

    void onTracksLoaded(ArrayList<Track> trackList);

    void onLoadingChanged(boolean isLoading);

    void onTracksUpdated(ArrayList<Track> trackList);
}
