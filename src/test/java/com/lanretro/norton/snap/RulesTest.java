package com.lanretro.norton.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        new InstallStateSender().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        assertFalse(app.getSharedPreferences("installed_apps_pref", 0).contains("com.example.other"));
    }

    @Test
    public void viewfinderCornersMoveInByOneCornerSideBeforeTheMaskTurnsGreen() {
        CustomViewFinderView viewfinder = new CustomViewFinderView(app, null);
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
        assertEquals(0x40000000, masks[3]);
        assertTrue(Color.green(masks[4]) > 100);
    }

    @Test
    public void eachTypeGetsItsHandlerWhoseButtonStartsItsIntent() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        String[][] cases = {
                {"MECARD:N:Doe,Jane;TEL:5551234;;", "AddressBook", "android.intent.action.INSERT content://com.android.contacts/contacts"},
                {"mailto:jane@mail.example", "EmailAddress", "android.intent.action.SENDTO mailto:jane@mail.example"},
                {"tel:5551234", "Tel", "android.intent.action.DIAL tel:5551234"},
                {"smsto:5551234:hi", "SMS", "android.intent.action.SENDTO smsto:5551234"},
                {"BEGIN:VEVENT\r\nSUMMARY:Meet\r\nDTSTART:20250101T100000Z\r\nEND:VEVENT", "Calendar",
                        "android.intent.action.INSERT content://com.android.calendar/events"},
                {"http://a.example/", "URI", "android.intent.action.VIEW http://a.example/"},
                {"hello", "Text", "android.intent.action.WEB_SEARCH null"},
                {"9780201633610", "Text", "android.intent.action.WEB_SEARCH null"}, // ISBN: other types search
        };
        for (String[] c : cases) {
            ResultHandler handler = ResultHandlerFactory.makeResultHandler(activity,
                    new Result(c[0], null, null, c[0].startsWith("978") ? BarcodeFormat.EAN_13 : BarcodeFormat.QR_CODE));
            assertEquals(c[1] + "ResultHandler", handler.getClass().getSimpleName());
            handler.handleButtonPress(0);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(c[2], intent.getAction() + " " + intent.getDataString());
        }
        ResultHandler wifi = ResultHandlerFactory.makeResultHandler(activity,
                new Result("WIFI:S:home;T:WPA;P:secret;;", null, null, BarcodeFormat.QR_CODE));
        assertEquals("WifiResultHandler", wifi.getClass().getSimpleName());
        wifi.handleButtonPress(0);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertEquals("\"home\"", wifiManager.getConfiguredNetworks().get(0).SSID);
    }
}
