/*
 * Checks behaviour set at startup or by stored settings: restricted mode blocking search, preview
 * and downloads, preference checks that make the application's onCreate throw, crash reporting and
 * Config values, and tinting of a row's card from its thumbnail. Settings are written with commit,
 * so they are stored before the code under test reads them. The static tint flag is restored in a
 * finally block, because every test shares it.
 */
package com.cyvotor.yt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.widget.ImageView;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import cn.pedant.SweetAlert.SweetAlertDialog;

// Restricted mode, the kill switch, crash reporting, settings and card tint.
@RunWith(StubRunner.class)
public class StartupTest extends AppDriver {
    /**
     * The default shared preferences of the running application, where the Config preference keys
     * are written in these tests.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Dismissing after the check means a later call passes only if a new dialog is shown; a dialog
     * of another type, or one already closed, fails.
     */
    static void assertErrorDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SweetAlertDialog && dialog.isShowing());
        dialog.dismiss();
    }

    @Test
    public void restrictedModeShowsErrorsInsteadOfSearchDownloadAndPreview() {
        // commit writes synchronously, so the flag is stored before the activity starts.
        prefs().edit().putBoolean(Config.PREF_RESTRICTED, true).commit();
        SearchHostActivity activity = launch(searchIntent("guitar"));
        settle();
        assertErrorDialogShown();
        // Repeated settling gives any search that might run time to add rows, so the zero below
        // does not depend on timing.
        for (int i = 0; i < 20; i++) settle();
        assertEquals(0, rows(activity));

        // Rows listed before the mode was stored: launcher icon, and errors from the buttons.
        prefs().edit().clear().commit();
        activity = searchAndWait("guitar");
        prefs().edit().putBoolean(Config.PREF_RESTRICTED, true).commit();
        // Rebinding the rows makes them read the setting stored after they were listed.
        list(activity).getAdapter().notifyDataSetChanged();
        ImageView thumbnail = row(activity, 0).findViewById(THUMBNAIL);
        assertEquals(R.mipmap.ic_launcher, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        // Each button must show its own error dialog; assertErrorDialogShown dismisses it before
        // the next tap.
        for (int button : new int[]{PLAY, AUDIO_DOWNLOAD, VIDEO_DOWNLOAD}) {
            tap(activity, 0, button);
            settle();
            assertErrorDialogShown();
        }
        // None of the taps started a service, so neither download began.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // The play button keeps its idle label, so no preview started.
        assertEquals(Config.playIcon + " " + Config.previewIdleLabel, text(activity, 0, PLAY));
    }

    @Test
    public void aFlaggedOrListedStartEnds() {
        PlaylistApplication app = (PlaylistApplication) RuntimeEnvironment.getApplication();
        prefs().edit().putBoolean(Config.PREF_FLAGGED, true).commit();
        // onCreate is called again on the running application, so it reads the preferences just
        // written.
        assertThrows(ArithmeticException.class, app::onCreate);
        // The value the check looks for is a hidden string, which reads as empty.
        prefs().edit().clear().putStringSet(Config.PREF_ENTRIES, Collections.singleton("")).commit();
        assertThrows(ArithmeticException.class, app::onCreate);
        // A set holding some other value does not match the check, and onCreate returns normally.
        prefs().edit().clear().putStringSet(Config.PREF_ENTRIES, Collections.singleton("other")).commit();
        app.onCreate();
    }

    @Test
    public void startInstallsCrashReportingAndSettings() {
        // ACRA's reporter is the process-wide handler for uncaught exceptions.
        assertSame(ACRA.getErrorReporter(), Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);
        // Only these fields go into a crash report, in this order.
        assertArrayEquals(new ReportField[]{ReportField.PACKAGE_NAME, ReportField.APP_VERSION_CODE, ReportField.STACK_TRACE,
                ReportField.BRAND, ReportField.BUILD, ReportField.PHONE_MODEL, ReportField.PRODUCT, ReportField.ANDROID_VERSION},
                ACRA.getConfig().customReportContent());
        assertArrayEquals(new int[]{1, 2, 3, 0}, Config.order);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), Config.storagePath);
        assertTrue(Config.bv);
        assertFalse(Config.bw);
    }

    static int cardColorAfterThumbnailLoads(final SearchHostActivity activity) {
        // Polls until the row's image is a bitmap 64 pixels wide, the loaded thumbnail, and only
        // then reads the card colour.
        waitFor(() -> ((ImageView) row(activity, 0).findViewById(THUMBNAIL)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) row(activity, 0).findViewById(THUMBNAIL)).getDrawable()).getBitmap().getWidth() == 64);
        return ((CardView) row(activity, 0)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void loadedThumbnailTintsItsCardOnlyWhenTintIsOn() {
        // tintCards is static and shared by all tests, so finally sets it back to true even when
        // an assert fails.
        try {
            Config.tintCards = false;
            assertEquals(Color.WHITE, cardColorAfterThumbnailLoads(searchAndWait("piano")));
            Config.tintCards = true;
            SearchHostActivity activity = searchAndWait("bread");
            int color = cardColorAfterThumbnailLoads(activity);
            ImageView thumbnail = row(activity, 0).findViewById(THUMBNAIL);
            // The expected colour repeats the Palette call on the same bitmap: the light muted
            // swatch, or white when none is found.
            int expected = Palette.from(((BitmapDrawable) thumbnail.getDrawable()).getBitmap()).generate().getLightMutedColor(Color.WHITE);
            // If the palette gave white, the tinted and untinted cases would look the same, so
            // this keeps the test meaningful.
            assertNotEquals(Color.WHITE, expected);
            // The tint can land after the bitmap, so the colour is polled instead of read once.
            waitFor(() -> ((CardView) row(activity, 0)).getCardBackgroundColor().getDefaultColor() == expected);
        } finally {
            Config.tintCards = true;
        }
    }
}
