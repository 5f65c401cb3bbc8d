/*
 * Builds the drawer list in code from four fixed entries and handles their clicks. setUp must be
 * given the hosting DrawerLayout after the view exists, so it can attach the toggle.
 * onInstallStateChanged makes the adapter redraw its rows. A click maps the entry's title resource
 * to a package: Help starts HelpActivity, and any other entry tries the app's launch intent and
 * falls back to a store page.
 */
package com.lanretro.norton.snap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanretro.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer of the capture screen: Help, then the sibling apps, each launched when installed or
 * else shown in the store.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Created in setUp and null until then.
     */
    NavigationDrawerToggle drawerToggle;

    private AppListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List entries = new ArrayList();
        entries.add(new AppEntry(R.string.title_help, R.drawable.ic_drawer_help));
        entries.add(new AppEntry(R.string.title_nms, R.drawable.ic_drawer_nms));
        entries.add(new AppEntry(R.string.title_wifi_privacy, R.drawable.ic_drawer_wifi_privacy));
        entries.add(new AppEntry(R.string.title_applock, R.drawable.ic_drawer_applock));
        // onInstallStateChanged uses this adapter, so it must not be called before onCreateView
        // has run.
        adapter = new AppListAdapter(getActivity(), entries);

        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    void setUp(DrawerLayout drawerLayout) {
        drawerToggle = new NavigationDrawerToggle(this, getActivity(), drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // The indicator is synced once the layout has been restored.
        drawerLayout.post(new NavigationRunnable(this));
    }

    void onInstallStateChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final AppEntry entry = (AppEntry) adapter.getItem(position);
        String packageName;
        // The switch keys on the title resource, so reordering the entries does not change what a
        // row opens, and any unlisted title falls to the Help default.
        switch (entry.getTitleRes()) {
            case R.string.title_nms:
                packageName = "com.lanretro.mobilesecurity";
                break;
            case R.string.title_wifi_privacy:
                packageName = "com.lanretro.securewifi";
                break;
            case R.string.title_applock:
                packageName = "com.lanretro.applock";
                break;
            default:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                return;
        }
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and that case sends the user to the store.
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without a store app, the market: link has no handler, so the click is only logged.
            Logger.error("NavigationDrawerFragment", "No activity for " + intent);
        }
    }
}
