/*
 * Robolectric tests of the scanner screen and the screens it leads to: the copy dialog for a
 * scanned text, the result screen, the camera permission flow with its rationale screen, the torch
 * controls and the rate prompt. scanner builds the scanner, optionally granting the camera first,
 * and surface creates its preview so that a picture named by the camera.picture property is read.
 * Each started screen is fetched from the application's started intents through next and then
 * built by hand from that intent. This is how one screen's output becomes the next screen's input.
 */
package com.lanretro.norton.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 8 on the scanner: a scan and its dialogs, the camera permission, the flash, the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Used both to grant the permission and as the permissions array passed to simulated request
     * results.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Granting happens before the build, so the screen already holds the permission when created;
     * with false it has to ask.
     */
    private SnapCaptureActivity scanner(boolean camera) {
        if (camera) {
            shadowOf(app).grantPermissions(CAMERA);
        }
        return Robolectric.buildActivity(SnapCaptureActivity.class).setup().get();
    }

    /** The host creates the preview surface; the camera stand-in then reads camera.picture. */
    static void surface(Activity scanner) {
        SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        // Every callback registered on the fake holder receives surfaceCreated, as the system
        // would call it when the preview surface appears.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Runs what the callbacks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Removes and returns the newest intent started through the application, or null when none
     * remain.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The id must name a TextView, or the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aScannedTextOpensTheCopyDialog() {
        // The property is read while the surface is created and is cleared in finally, so the
        // picture does not carry over into other tests.
        System.setProperty("camera.picture", new File("src/test/resources/qr-text.png").getAbsolutePath());
        try {
            surface(scanner(true));
        } finally {
            System.clearProperty("camera.picture");
        }
        // the decode returns at once; the dialog follows a second later
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = next();
        assertEquals(CopyDialogActivity.class.getName(), intent.getComponent().getClassName());
        // The dialog is built from the very intent the scanner started, so what it shows comes
        // from the scanner's extras.
        CopyDialogActivity dialog = Robolectric.buildActivity(CopyDialogActivity.class, intent).setup().get();
        assertEquals("Meet at the north gate at 6 pm", text(dialog, R.id.copy_content));
        // The title is the kind of content found and the subtitle is the barcode format name.
        assertEquals("TEXT", text(dialog, R.id.dialog_title));
        assertEquals("QR_CODE", text(dialog, R.id.dialog_sub_title));

        // Copy places the full text on the clipboard and shows exactly one toast.
        dialog.findViewById(R.id.copy_link_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Meet at the north gate at 6 pm", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.shownToastCount() == 1);

        assertEquals("Web search", text(dialog, R.id.other_btn0));
        // The first extra button starts a web search for the text and closes the dialog.
        dialog.findViewById(R.id.other_btn0).performClick();
        Intent search = next();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("Meet at the north gate at 6 pm", search.getStringExtra(SearchManager.QUERY));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void resultScreenShowsTheStateOpensOrCancels() {
        // Dialog type 3 is shown as the dangerous state; the same intent is reused below with type
        // 0.
        Intent intent = new Intent(app, ResultActivity.class)
                .putExtra("com.lanretro.norton.snap.ui.extra.LINK", "http://a.example/")
                .putExtra("com.lanretro.norton.snap.ui.extra.DIALOG_TYPE", 3);
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertEquals("This link is dangerous", text(result, R.id.result_state));
        assertEquals("http://a.example/", text(result, R.id.result_link));
        result.findViewById(R.id.open_link_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://a.example/", next().getDataString());
        assertTrue(result.isFinishing());

        // Type 0 hides the open button and leaves only cancel, which closes the screen.
        intent.putExtra("com.lanretro.norton.snap.ui.extra.DIALOG_TYPE", 0);
        ResultActivity checking = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertEquals(View.GONE, checking.findViewById(R.id.open_link_btn).getVisibility());
        checking.findViewById(R.id.cancel_btn).performClick();
        assertTrue(checking.isFinishing());
    }

    @Test
    public void withoutTheCameraItAsksAndTheRationaleLeadsBack() {
        SnapCaptureActivity scanner = scanner(false);
        // Without the permission the preview is hidden, the android_m panel shows, and a request
        // is made with code 1.
        assertEquals(View.GONE, scanner.findViewById(R.id.preview_view).getVisibility());
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.android_m).getVisibility());
        assertEquals(1, shadowOf(scanner).getLastRequestedPermission().requestCode);
        // A result of 0, PERMISSION_GRANTED, brings the preview back and hides the panel.
        scanner.onRequestPermissionsResult(1, CAMERA, new int[] {0});
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.preview_view).getVisibility());
        assertEquals(View.GONE, scanner.findViewById(R.id.android_m).getVisibility());

        // A result of -1, PERMISSION_DENIED, finishes the scanner and starts the rationale screen,
        // passing its layout in pa_layout_ID.
        scanner.onRequestPermissionsResult(1, CAMERA, new int[] {-1});
        assertTrue(scanner.isFinishing());
        Intent intent = next();
        assertEquals(R.layout.activity_snap_grant_camera_access_permission, intent.getIntExtra("pa_layout_ID", 0));
        PermissionRationaleActivity rationale = Robolectric.buildActivity(PermissionRationaleActivity.class, intent).setup().get();
        // While the system would still show a rationale, the grant button asks again with request
        // code 99; once it would not, the button opens the app's settings page through a package:
        // URI instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        rationale.findViewById(R.id.grant_access_btn).performClick();
        assertEquals(99, shadowOf(rationale).getLastRequestedPermission().requestCode);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        rationale.findViewById(R.id.grant_access_btn).performClick();
        assertEquals("package:" + app.getPackageName(), next().getDataString());

        // Granting request 99 restarts the scanner with the SCAN action and closes the rationale
        // screen.
        rationale.onRequestPermissionsResult(99, CAMERA, new int[] {0});
        Intent again = next();
        assertEquals(SnapCaptureActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("com.google.zxing.client.android.SCAN", again.getAction());
        assertTrue(rationale.isFinishing());
    }

    @Test
    public void flashFollowsTheMenuItemAndTheVolumeKeys() {
        SnapCaptureActivity scanner = scanner(true);
        // Selecting the toolbar's flash item turns the torch on and swaps its icon.
        MenuItem flash = ((Toolbar) scanner.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_flash);
        scanner.onOptionsItemSelected(flash);
        assertTrue(scanner.getCameraManager().isTorchOn());
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getIcon()).getCreatedFromResId());
        // Volume down turns the torch off and volume up turns it on, each also updating the flash
        // icon.
        scanner.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(scanner.getCameraManager().isTorchOn());
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getIcon()).getCreatedFromResId());
        scanner.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(scanner.getCameraManager().isTorchOn());

        DrawerLayout drawer = (DrawerLayout) scanner.findViewById(R.id.drawer_layout);
        // Opening and closing the drawer rebuilds the toolbar menu, so the flash item is looked up
        // again, and the new item must take its icon from the torch, which stays on.
        drawer.openDrawer(GravityCompat.START, false);
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle(); // the menu is rebuilt
        flash = ((Toolbar) scanner.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_flash);
        assertTrue(scanner.getCameraManager().isTorchOn());
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getIcon()).getCreatedFromResId());
        scanner.onOptionsItemSelected(flash);
        assertFalse(scanner.getCameraManager().isTorchOn());
    }

    @Test
    public void afterAFirstScanTheRatePromptOpensAndItsAnswersAreStored() {
        SnapCaptureActivity scanner = scanner(true);
        surface(scanner);
        assertNull(next());
        // A decoded result counts as the first scan; its result screen is started a second later
        // and next discards it.
        scanner.handleDecode(new Result("hello", null, null, BarcodeFormat.QR_CODE), null, 1f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        next();
        // Creating the surface again after that scan starts the rate prompt and raises the shown
        // count to 1.
        surface(scanner);
        assertEquals(RateUsActivity.class.getName(), next().getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(1, prefs.getInt("rate_dialog_shown_count", 0));

        // Later stores rate_later without rate_done, while no thanks stores rate_done.
        Robolectric.setupActivity(RateUsActivity.class).findViewById(R.id.rate_later_btn).performClick();
        assertTrue(prefs.contains("rate_later") && !prefs.contains("rate_done"));
        Robolectric.setupActivity(RateUsActivity.class).findViewById(R.id.rate_no_thanks_btn).performClick();
        assertTrue(prefs.contains("rate_done"));
        // Preferences are cleared so rate now is seen to write rate_done by itself; it also opens
        // the app's market page.
        prefs.edit().clear().commit();
        Robolectric.setupActivity(RateUsActivity.class).findViewById(R.id.rate_now_btn).performClick();
        assertTrue(prefs.contains("rate_done"));
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
    }
}
