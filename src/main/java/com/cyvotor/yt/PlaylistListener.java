package com.cyvotor.yt;

import java.util.ArrayList;

public interface PlaylistListener {
    void onEndReached();

    void onTracksLoaded(ArrayList<Track> trackList);

    void onLoadingChanged(boolean newSearch);

    void onTracksUpdated(ArrayList<Track> trackList);
}
