/*
 * Drives the scanner's navigation drawer. It builds SnapCaptureActivity and reads each row as a
 * "title:status" string, then installs a package through the shadow package manager and replays
 * the package broadcasts to watch the adapter refresh. Next it clicks rows to see what each one
 * starts. Last it checks back handling: back first closes an open drawer, and only a second back
 * finishes the activity.
 */
package com.lanretro.norton.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 9: the drawer's rows, their install state, its updates, its clicks and back. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Renders a fresh row from the adapter and joins the title and status text with a colon,
     * adding "tick" when the status view has a background; Help gives "Help:", and an installed
     * app gives "App Lock:tick" because its status text is then empty.
     */
    private String row(ListView list, int position) {
        View view = list.getAdapter().getView(position, null, list);
        TextView status = (TextView) view.findViewById(R.id.status_icon);
        return ((TextView) view.findViewById(R.id.title)).getText() + ":" + status.getText()
                + (status.getBackground() == null ? "" : "tick");
    }

    /** Robolectric registers manifest receivers without their data filters: deliver as the system would. */
    private void deliver(String action) throws Exception {
        // Every receiver the package manager returns for this intent is created by reflection and
        // called directly with the same intent.
        Intent intent = new Intent(action, Uri.parse("package:com.lanretro.applock"));
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        // Idling the main looper runs any work the receivers posted, so it is done before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerShowsTheAppsFollowsInstallsAndOpensThem() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SnapCaptureActivity scanner = Robolectric.buildActivity(SnapCaptureActivity.class).setup().get();
        ListView list = (ListView) scanner.navigationDrawer.getView();
        assertEquals("Help:", row(list, 0));
        assertEquals("Mobile Security:Trial", row(list, 1));
        assertEquals("WiFi Privacy:Trial", row(list, 2));
        assertEquals("App Lock:Free", row(list, 3));

        // The one-element array lets the anonymous observer count change notifications; one added
        // broadcast must notify exactly once.
        final int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        PackageInfo applock = new PackageInfo();
        applock.packageName = "com.lanretro.applock";
        shadowOf(app.getPackageManager()).installPackage(applock);
        deliver(Intent.ACTION_PACKAGE_ADDED);
        assertEquals(1, changes[0]);
        assertEquals("App Lock:tick", row(list, 3));
        // The package is still installed in the shadow, yet the removed broadcast turns the row
        // back to "Free", so the row follows the broadcasts rather than the package list.
        deliver(Intent.ACTION_PACKAGE_REMOVED);
        assertEquals("App Lock:Free", row(list, 3));

        // A launcher activity registered for the package lets the click on row 3 resolve to it,
        // even though the row shows "Free" again.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.lanretro.applock";
        launcher.activityInfo.name = "com.lanretro.applock.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.lanretro.applock"), launcher);
        list.performItemClick(null, 3, 3);
        assertEquals("com.lanretro.applock.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Mobile Security has no launcher registered here, so its row opens the store details link
        // for its package instead.
        list.performItemClick(null, 1, 1);
        assertEquals("market://details?id=com.lanretro.mobilesecurity", shadowOf(app).getNextStartedActivity().getDataString());
        list.performItemClick(null, 0, 0);
        assertEquals(HelpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawer = (DrawerLayout) scanner.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Opening skipped the animation but closing slides: 40 frames of 20 ms advance the looper
        // clock by 800 ms in all, and computeScroll moves the drawer each frame until it is shut.
        scanner.onBackPressed();
        for (int frame = 0; frame < 40; frame++) { // the frames of the closing slide
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(scanner.isFinishing());
        // With the drawer already closed, this back reaches the activity and finishes it.
        scanner.onBackPressed();
        assertTrue(scanner.isFinishing());
    }
}
