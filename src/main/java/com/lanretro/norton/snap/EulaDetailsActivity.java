/*
 * Shows the full license agreement, read from a raw resource as UTF-8 text into a TextView.
 * Auto-linking is turned off when no app can open a web link. The stream is closed in the finally
 * block whether or not reading succeeds.
 */
package com.lanretro.norton.snap;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.lanretro.log.Logger;
import com.lanretro.norton.snap.sdk.FeatureActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/***
 * Displays the full license agreement text.
 *
 */
public class EulaDetailsActivity extends FeatureActivity {

    private final String TAG = "EulaDetailsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger.debug(TAG, "onCreate called");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norton_snap_eula_display);

        //Get the reference of the Text
        TextView text = (TextView) findViewById(R.id.textView);
        InputStream raw = getResources().openRawResource(R.raw.user_license_agreement);

        try {
            if (raw == null) {
                Logger.debug(TAG, "InputStream null");
            } else {
                // Sizes the buffer from available(), treating it as the full length of the raw
                // resource.
                byte[] buffer = new byte[raw.available()];
                raw.read(buffer);
                String eulaText = EncodingUtils.getString(buffer, "UTF-8");

                // This intent is built only to check whether any installed activity can view an
                // http link; it is not started here.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                // With no handler, mask 0 disables auto-linking, so the text shows no tappable
                // links that nothing could open.
                if (urlIntent.resolveActivity(getPackageManager()) == null) {
                    // work around to handle when there is no application to handle opening url
                    text.setAutoLinkMask(0);
                }
                text.setText(eulaText);
            }
        } catch (IOException e) {
            // A read failure is logged, and the TextView keeps whatever its layout defines.
            Logger.error(TAG, e.getMessage());
        } finally {
            if (raw != null) {
                try {
                    raw.close();
                } catch (IOException e) {
                    Logger.error(TAG, "Closing stream: " + e.getMessage());
                }
            }
        }
    }

}
