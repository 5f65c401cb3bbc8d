/*
 * Checks, under Robolectric with native graphics, the helper rules the screens rely on: when the
 * rate prompt may show, when permissions count as granted, how the US region is decided, which
 * installed-app flags are kept, and how the viewfinder animates after a result. Each test sets
 * preferences, shadows or a canvas directly and reads the helper's answer.
 */
package com.lanretro.norton.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void ratePromptAfterAFirstScanThenLaterOnlyADayApartAndAtMostThrice() {
        // Walks the rules through shared preferences: no prompt before a first scan, a prompt once
        // it is done, none after a showing stamped now even with rate_later, one again 25 hours
        // later, and none after three showings or rate_done.
        RatePromptManager manager = new RatePromptManager();
        assertFalse(manager.shouldShowRatePrompt(app));
        manager.markFirstScanDone(app);
        assertTrue(manager.shouldShowRatePrompt(app));
        long now = System.currentTimeMillis();
        prefs.edit().putInt("rate_dialog_shown_count", 1).putLong("prompt_time", now).commit();
        assertFalse(manager.shouldShowRatePrompt(app));
        prefs.edit().putBoolean("rate_later", true).commit();
        assertFalse(manager.shouldShowRatePrompt(app));
        prefs.edit().putLong("prompt_time", now - 25 * 3600 * 1000L).commit();
        assertTrue(manager.shouldShowRatePrompt(app));
        prefs.edit().putInt("rate_dialog_shown_count", 3).commit();
        assertFalse(manager.shouldShowRatePrompt(app));
        prefs.edit().putInt("rate_dialog_shown_count", 1).putBoolean("rate_done", true).commit();
        assertFalse(manager.shouldShowRatePrompt(app));
    }

    @Test
    public void permissionsCountAsGrantedOnlyWhenAllAre() {
        PermissionUtils permissions = new PermissionUtils();
        // An empty result array counts as not granted, and a single -1 among zeros is enough to
        // refuse.
        assertFalse(permissions.allGranted(new int[0]));
        assertFalse(permissions.allGranted(new int[] {0, -1}));
        assertTrue(permissions.allGranted(new int[] {0, 0}));
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(permissions.hasAllPermissions(app, both));
        shadowOf(app).grantPermissions(both);
        assertTrue(permissions.hasAllPermissions(app, both));
    }

    @Test
    public void regionIsUsFromTheSimElseFromTheLocale() {
        RegionDetector region = new RegionDetector(app);
        ShadowTelephonyManager sim = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Each case is SIM country, locale qualifiers and expected answer: a set SIM decides, so
        // de with a US locale is false, and an empty SIM falls back to the locale; qualifiers
        // change only when given and carry into later cases.
        String[][] cases = {{"US", "", "true"}, {"de", "en-rUS", "false"}, {"", "de-rDE", "false"}, {"", "en-rUS", "true"}};
        for (String[] c : cases) {
            sim.setSimCountryIso(c[0]);
            if (!c[1].isEmpty()) {
                RuntimeEnvironment.setQualifiers(c[1]);
            }
            region.storeIsUsCountry();
            assertEquals(c[0] + c[1], Boolean.valueOf(c[2]), region.isUsCountry());
        }
    }

    @Test
    public void installedFlagsFollowThePackagesOfTheKnownAppsOnly() {
        PackageInfo wifi = new PackageInfo();
        wifi.packageName = "com.lanretro.securewifi";
        shadowOf(app.getPackageManager()).installPackage(wifi);
        InstalledAppsHelper.saveInstalledApps(app);
        assertTrue(InstalledAppsHelper.getSavedInstalledFlag(app, "com.lanretro.securewifi"));
        assertFalse(InstalledAppsHelper.getSavedInstalledFlag(app, "com.lanretro.applock"));
        // A broadcast for an unknown package leaves the flags alone, so only the known apps ever
        // get keys.
        new InstallStateSender().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        assertFalse(app.getSharedPreferences("installed_apps_pref", 0).contains("com.example.other"));
    }

    @Test
    public void viewfinderCornersMoveInByOneCornerSideBeforeTheMaskTurnsGreen() {
        CustomViewFinderView viewfinder = new CustomViewFinderView(app, null);
        // Drawn once before the result bitmap is set, then five times after; each frame clears the
        // bitmap and samples its top-left pixel.
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        viewfinder.onDraw(canvas);
        viewfinder.drawResultBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        int[] masks = new int[5];
        for (int frame = 0; frame < masks.length; frame++) {
            screen.eraseColor(0);
            viewfinder.onDraw(canvas); // 10 px a frame, the corner side is 24 px
            masks[frame] = screen.getPixel(0, 0);
        }
        // The fourth sampled frame still shows the plain mask, and by the fifth the mask has
        // turned green, with a green channel above 100.
        assertEquals(0x40000000, masks[3]);
        assertTrue(Color.green(masks[4]) > 100);
    }
}
