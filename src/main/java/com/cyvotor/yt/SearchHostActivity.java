/*
 * Hosts SearchResultsFragment as the whole screen and passes it the query of every ACTION_SEARCH
 * intent, both the one that launched the activity and later ones. The static fragment field is how
 * DownloadService reaches the visible list, so it is reassigned on every creation.
 */
package com.cyvotor.yt;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

// The launcher activity: shows SearchResultsFragment and hands it the searches it receives.
public class SearchHostActivity extends AppCompatActivity {
    // The fragment shown, which DownloadService reports to.
    static SearchResultsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the platform has restored the fragment, so it is reused rather than a
        // second one being added.
        fragment = (SearchResultsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new SearchResultsFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
        // Lets the fragment add its own items, such as the search field, to the action bar.
        fragment.setHasOptionsMenu(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Skipping a restored state keeps a rotation from repeating the original search.
        super.onPostCreate(savedInstanceState);
        // The fragment's view, and so its loader, exists from onStart on.
        if (savedInstanceState == null) handleSearchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the newest search.
        setIntent(intent);
        handleSearchIntent(intent);
    }

    private void handleSearchIntent(Intent intent) {
        // Any other intent, such as a plain launch, shows the fragment without searching.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
            fragment.search(intent.getStringExtra(SearchManager.QUERY));
    }

    /**
     * Defaults to true, so the download notice is shown until the preference is stored as false.
     */
    public boolean needsDownloadNotice() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Config.PREF_DOWNLOAD_NOTICE, true);
    }
}
