/*
 * Runs the barcode scanning screen on top of the library capture activity, adding a toolbar, a
 * navigation drawer, a flash menu item and a camera permission check on each resume. A decoded
 * barcode hides the status text and calls setFlashEnabled(false). A URI result then goes to the
 * post-scan link handler, while any other type has its result handler cached and the copy dialog
 * opened a second later. The flashOn field holds the flash state shared by the menu, the volume
 * keys, resume and the decode path, and setFlashEnabled needs the menu item set in
 * onCreateOptionsMenu. A rate prompt may start when the preview surface is created, and
 * install-state broadcasts are received from onCreate until onDestroy.
 */
package com.lanretro.norton.snap;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.client.result.ParsedResultType;
import com.lanretro.log.Logger;

/**
 * A CaptureActivity subclass customized to meet the needs of the Snap application.
 */
public class SnapCaptureActivity extends CaptureActivity {

    /**
     * Found in onCreate; its view is what closeDrawer and isDrawerOpen pass to the drawer layout.
     */
    NavigationDrawerFragment navigationDrawer;

    /**
     * Checked on every onResume, and passed to the rationale screen when the user denies them.
     */
    private static final String[] cameraPermissions = new String[]
     {
       Manifest.permission.CAMERA
     };

    private CustomViewFinderView viewFinder;

    private DrawerLayout drawerLayout;

    private ActionBarDrawerToggle drawerToggle;

    private SurfaceView previewView;
    private LinearLayout permissionDeniedView;

    /**
     * Last requested flash state: reset to false on resume and after a decode, flipped by the menu
     * item, and set by the volume keys.
     */
    boolean flashOn;

    private TextView statusView;

    private MenuItem flashMenuItem;

    /**
     * Created in onCreate and cleared in onDestroy.
     */
    private PermissionUtils permissionHelper;

    /**
     * Refreshed from getCameraManager in each onResume, so setFlashEnabled always uses the manager
     * from the latest resume.
     */
    private CameraManager cameraManager;

    /**
     * Registered for the local install-state action in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver installReceiver = new InstallStateReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // up its attributes.
        setTheme(R.style.Theme_Norton_Snap);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snap_main);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        statusView = (TextView) findViewById(R.id.status_view);
        viewFinder = (CustomViewFinderView) findViewById(R.id.viewfinder_view);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // If the layout holds no drawer fragment, the rest of the setup is skipped.
        if(navigationDrawer == null) {
            return;
        }

        navigationDrawer.setUp((DrawerLayout) findViewById(R.id.drawer_layout));

        previewView = (SurfaceView) findViewById(R.id.preview_view);
        permissionDeniedView = (LinearLayout) findViewById(R.id.android_m);

        // The toggle ties the toolbar home button to the drawer; it is synced in onPostCreate and
        // told of configuration changes.
        drawerToggle = new DrawerToggleListener(this,
                /* host Activity */
                this,
                /* DrawerLayout object */
                drawerLayout,
                /* 'open drawer' description */
                R.string.navigation_drawer_open,
                /* 'close drawer' description */
                R.string.navigation_drawer_close
        );
        drawerLayout.setDrawerListener(drawerToggle);

        // Set nav bar properties
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(true);
        }

        // Start off by closing the nav drawer
        closeDrawer();

        permissionHelper = new PermissionUtils();

        if (installReceiver != null) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.lanretro.norton.snap.INSTALL_STATE_CHANGED");
            // A local broadcast reaches only receivers in this process, and the action must match
            // the one the sender uses.
            LocalBroadcastManager.getInstance(this).registerReceiver(installReceiver, intentFilter);
        }
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        // The library handling runs first; the overlay then draws the captured barcode image when
        // there is one.
        super.handleDecode(rawResult, barcode, scaleFactor);
        if (barcode != null) {
            viewFinder.drawResultBitmap(barcode);
        }

        // Once a result is shown, the flash is switched off and the status text hidden until resetStatusView()
        // shows it again.
        setFlashEnabled(false);
        flashOn = false;
        statusView.setVisibility(View.GONE);

        // The factory picks a handler by the parsed content type, and that type decides the branch
        // below.
        final ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this, rawResult);

        // URI results go straight to the post-scan handler as their display text, and no copy
        // dialog is opened.
        if (resultHandler.getType().equals(ParsedResultType.URI)) {
            AppComponents.getInstance().getUriPostScanHandler(this).
                    scanLink(resultHandler.getDisplayContents().toString());
        } else {
            final SharedPreferences preferences =
                    PreferenceManager.getDefaultSharedPreferences(this);
            // The rate prompt manager hears of a scan from here only while the preferences hold no
            // first_scan_done key.
            if (!preferences.contains("first_scan_done")) {
                AppComponents.getInstance().getRatePromptManager().markFirstScanDone(this);
            }

            // The dialog opens one second later, once the result animation is done; the main
            // thread goes on drawing meanwhile.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    showCopyDialog(resultHandler);
                }
            }, 1000);
        }
        // Runs for every decode, URI or not, and before the delayed dialog opens.
        ScanEvents.onScanHandled();
    }

    @Override
    protected void resetStatusView() {
        // Shows again the status text that handleDecode hid.
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void drawViewfinder() {
        super.drawViewfinder();
        viewFinder.drawViewfinder();
    }

    /**
     * Sends the display text and type name as extras, and stores the whole handler in the shared
     * cache keyed by the type name, so a later result of the same type uses the same key.
     */
    private void showCopyDialog(ResultHandler resultHandler) {
        final CharSequence contents = resultHandler.getDisplayContents();
        final Intent intent = new Intent();
        // CLEAR_TOP removes activities above an existing copy dialog in the task instead of
        // stacking a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClassName(this, CopyDialogActivity.class.getName());
        intent.putExtra("com.lanretro.norton.snap.ui.extra.CONTENT", contents.toString());
        intent.putExtra("ParsedResultType", resultHandler.getType().toString());

        AppComponents.getInstance().getBarcodeResultCache().putResult(
                resultHandler.getType().toString(),
                resultHandler);
        startActivity(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after state restore makes the toggle icon match whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home-button taps first; only other items reach the switch and the
        // superclass.
        if (!drawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case R.id.menu_flash:
                    // The flash is set to the opposite of flashOn before the field flips, e.g.
                    // false turns the flash on and leaves flashOn true.
                    setFlashEnabled(!flashOn);
                    flashOn = !flashOn;
                    break;
            }
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.capture_flash, menu);

        // The flash item is expected at index 0 of capture_flash; setFlashEnabled uses this field,
        // which is null until the menu is created. A rebuilt menu shows the icon of flashOn.
        flashMenuItem = menu.getItem(0);
        flashMenuItem.setIcon(flashOn ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        permissionHelper = null;

        if (installReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(installReceiver);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume up forces the flash on and volume down forces it off; any other key applies the
        // current flashOn again, and every key still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            flashOn = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            flashOn = false;
        }
        setFlashEnabled(flashOn);

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the torch through the helper with the manager from the last resume, then swaps the menu
     * icon to match; onCreateOptionsMenu must have run so that flashMenuItem is set.
     */
    void setFlashEnabled(final boolean enabled) {
        InstalledAppsHelper.setTorch(this.cameraManager, enabled);

        Drawable d = ContextCompat.getDrawable(getApplicationContext(), enabled ?
                R.drawable.ic_flash_on : R.drawable.ic_flash_off);

        flashMenuItem.setIcon(d);
    }

    private boolean isDrawerOpen() {
        // Uses the drawer fragment's view, so the fragment must have been found in onCreate.
        return drawerLayout.isDrawerOpen(navigationDrawer.getView());
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(navigationDrawer.getView());
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; the activity handles back only when the drawer is
        // already closed.
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // Each resume starts with the drawer closed and flashOn false; invalidateOptionsMenu
        // rebuilds the menu so the icon shows the flash off.
        closeDrawer();
        super.onResume();
        flashOn = false;
        invalidateOptionsMenu();

        // Fetched after super.onResume so that the manager matches the one the superclass uses on
        // resume.
        cameraManager = getCameraManager();
        viewFinder = (CustomViewFinderView) findViewById(R.id.viewfinder_view);

        // Without permission the preview is hidden, the explanation view is shown, and a request
        // with code 1 is made; onRequestPermissionsResult handles the answer.
        if (!permissionHelper.hasAllPermissions(getApplicationContext(), cameraPermissions))
        {
            previewView.setVisibility(View.GONE);
            permissionDeniedView.setVisibility(View.VISIBLE);
            requestCameraPermission();
        }
    }

    private void requestCameraPermission() {
        permissionHelper.requestPermissions(this, cameraPermissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults
    ) {

        if (requestCode == 1) {
            Logger.debug("SnapCaptureActivity", "Received response for Camera permission request.");
            // A grant brings the preview back; a denial replaces this activity with the rationale
            // screen.
            if (permissionHelper.allGranted(grantResults)) {
                previewView.setVisibility(View.VISIBLE);
                permissionDeniedView.setVisibility(View.GONE);
            } else {
                showPermissionRationale();
            }
        }
    }

    private void showPermissionRationale() {
        // The rationale screen gets the layout to show, the permissions to ask for, and an intent
        // that restarts this activity with the SCAN action after a grant; finish removes this
        // instance.
        Intent permissionIntent = new Intent(SnapCaptureActivity.this,
                PermissionRationaleActivity.class);

        permissionIntent.putExtra("pa_layout_ID",
                R.layout.activity_snap_grant_camera_access_permission);

        permissionIntent.putExtra("pa_permissions",
                cameraPermissions);

        Intent snapCaptureIntent = new Intent(SnapCaptureActivity.this, SnapCaptureActivity.class);
        snapCaptureIntent.setAction("com.google.zxing.client.android.SCAN");

        permissionIntent.putExtra("pa_activity_on_grant",
                snapCaptureIntent);

        startActivity(permissionIntent);
        finish();
    }

    @Override
     public void surfaceCreated(SurfaceHolder surfaceHolder) {
        super.surfaceCreated(surfaceHolder);

        // Checked each time the preview surface is created, so returning to the screen can bring
        // up the prompt.
        RatePromptManager manager = AppComponents.getInstance().getRatePromptManager();
        if (manager.shouldShowRatePrompt(this)) {
            showRateDialog();
        }
     }

    private void showRateDialog() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        final SharedPreferences.Editor editor = prefs.edit();
        // Each display raises the stored count by one, e.g. 2 becomes 3, and records the current
        // time as prompt_time; apply writes in the background.
        final int dialogShownCount = prefs.getInt("rate_dialog_shown_count", 0);
        editor.putInt("rate_dialog_shown_count", dialogShownCount + 1);
        editor.putLong("prompt_time", System.currentTimeMillis());
        editor.apply();

        Intent intent = new Intent(this, RateUsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
