/*
 * Drives the app from its launcher screen, building each in-app activity that a previous screen
 * started, up to twelve. For each one it prints the class and visible texts and saves a picture.
 * Two static fields carry state between steps: started holds intents waiting to be followed, which
 * next fills in start order and empties from the front, and shots numbers the image files. Rating,
 * shortener and ping servers are started before the walk and stopped after it.
 */
package com.lanretro.norton.snap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.lanretro.norton.snap.sdk.PingAddress;

import server.PingServer;
import server.ShortenerServer;
import server.WebRatingServer;

/**
 * The start (README): Robolectric is the host. The manifest's application is created, the launcher
 * activity starts, and each activity that the app starts is followed; every screen's class and
 * visible texts are printed and a PNG of it is written under target/screens/. The host does what a
 * device and its user would: -Dstart.agree=true taps Agree on the EULA, the camera permission is
 * granted when asked, and the preview surface is created (the camera stand-in reads
 * -Dcamera.picture). The rating service and shortener stand-ins run for a scanned link.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Counts saved images over the whole run, so file names sort in the order the screens were
     * shown.
     */
    private static int shots;
    /**
     * Intents waiting to be followed, oldest first; next adds at the back and takes from the
     * front.
     */
    private static final List<Intent> started = new ArrayList<Intent>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // the web rating service and link shortener stand-ins (README) answer a scanned link
        WebRatingServer rating = new WebRatingServer().start();
        ShortenerServer shortener = new ShortenerServer().start();
        // and the ping server stand-in takes the pings, through the address file PingUrlLoader reads
        PingServer pings = new PingServer(0);
        PingAddress.pointAt(pings);
        Intent intent = new Intent(app, ApplicationLauncherActivity.class);
        // Stops after 12 screens or when no in-app intent is waiting, so screens that keep
        // starting each other cannot loop forever.
        for (int screen = 1; intent != null && screen <= 12; screen++) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            // The activity is built from the same intent that named it, so its extras reach it.
            Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            idle();
            show(screen, activity);
            // Agree is tapped only when the start.agree system property is true; otherwise the
            // walk ends here unless the screen started something itself.
            if (activity instanceof EulaAgreementActivity && Boolean.getBoolean("start.agree")) {
                activity.findViewById(R.id.first_launch_wizard_agree_btn).performClick();
            } else if (activity instanceof SnapCaptureActivity) {
                // The permission request is answered only if the scanner made one, with request
                // code 1 and 0 as the granted result. The screen is then shown a second time after
                // its surface exists, giving two entries under one screen number.
                String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                        : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
                if (asked != null) {
                    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
                    activity.onRequestPermissionsResult(1, asked, new int[] {0});
                }
                ScanTest.surface(activity);
                idle();
                show(screen, activity);
            }
            idle();
            intent = next(app);
            // Intents with no component or aimed at another package are printed and skipped, since
            // only this app's activity classes can be built here.
            while (intent != null && (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(app.getPackageName()))) {
                System.out.println("outside the app: " + intent);
                intent = next(app);
            }
        }
        rating.stop();
        shortener.stop();
        System.out.println("pings received: " + pings.forms.size());
        pings.stop();
    }

    /** The oldest started activity not yet followed (Robolectric hands out the newest first). */
    private static Intent next(Application app) {
        // Every intent fetched in one call is inserted at the same index, which reverses the fetch
        // order: if A then B were started, B is fetched first and put at end, then A goes in front
        // of it, leaving A, B after any intents already waiting.
        int end = started.size();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(end, intent);
        }
        return started.isEmpty() ? null : started.remove(0);
    }

    private static void idle() throws InterruptedException {
        // Twenty rounds, each moving the main looper 50 ms ahead and sleeping 50 ms of real time,
        // give about one second for other threads to post back and for delayed messages to run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        System.out.println("screen " + screen + ": " + activity.getClass().getName() + texts);
        // A window never laid out has width 0; its texts are still printed, but no image is made.
        if (decor.getWidth() == 0) {
            return;
        }
        if (activity.getWindow().isFloating()) { // a dialog may have grown since its last layout
            // Measures again at the current width and up to the display height, then lays out at
            // the new size before drawing.
            decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(activity.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The pre-increment numbers files from 1.
        try (FileOutputStream out = new FileOutputStream(new File(dir, ++shots + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // Hidden views and everything beneath them are skipped, so only what would be on screen is
        // listed.
        if (!view.isShown()) {
            return;
        }
        // Any TextView with text counts, buttons included, each on its own indented line in tree
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
