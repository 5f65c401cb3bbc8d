/*
 * Binds a list of AppEntry objects to drawer rows inflated from drawer_list_app_item, and reuses
 * each row's child views through an AppViewHolder kept in the view's tag. Each row shows an icon
 * and a title. Three entries, chosen by title resource, also get a status: a green tick when
 * InstalledAppsHelper has a saved installed flag for the matching package, otherwise a trial or
 * free label.
 */
package com.lanretro.norton.snap;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class AppListAdapter extends BaseAdapter
{
   /**
    * Must hold only AppEntry objects; getView casts each element and would throw a
    * ClassCastException otherwise.
    */
   private final List items;
   private final Context context;

   public AppListAdapter(final Context context, final List items) {
      super();
      this.context = context;
      this.items = items;
   }

   public int getCount() {
      return this.items.size();
   }

   public Object getItem(final int position) {
      return this.items.get(position);
   }

   public long getItemId(final int position) {
      // The position doubles as the id, so ids stay stable only while the list order is unchanged.
      return position;
   }

   public View getView(final int position, View view, final ViewGroup viewGroup) {
      final AppEntry appEntry = (AppEntry)this.items.get(position);
      AppViewHolder tag;
      // A null view means no recycled row is available, so one is inflated and its children are
      // looked up once; a recycled row reuses the holder stored in its tag.
      if(view == null) {
         view =
            ((LayoutInflater)this.context
               .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                  .inflate(R.layout.drawer_list_app_item,
                           viewGroup, false);
         (tag = new AppViewHolder()).iconView =
            (ImageView)view.findViewById(R.id.icon);
         tag.titleView =
            (TextView)view.findViewById(R.id.title);
         tag.statusView =
            (TextView)view.findViewById(R.id.status_icon);
         view.setTag(tag);
      } else {
         tag = (AppViewHolder)view.getTag();
      }
      tag.iconView.setImageResource(appEntry.getIconRes());
      tag.titleView.setText(appEntry.getTitleRes());
      tag.titleView.setTag(appEntry);
      // Cleared first because a recycled row may still show the previous entry's tick or label.
      tag.statusView.setBackgroundResource(0);
      tag.statusView.setText("");
      String packageName = null;
      int statusRes = 0;
      // Entries with any other title leave packageName null and statusRes 0, so their status stays
      // blank.
      switch(appEntry.getTitleRes()) {
      case R.string.title_nms:
         statusRes = R.string.app_trial;
         packageName = "com.lanretro.mobilesecurity";
         break;
      case R.string.title_wifi_privacy:
         statusRes = R.string.app_trial;
         packageName = "com.lanretro.securewifi";
         break;
      case R.string.title_applock:
         statusRes = R.string.app_free;
         packageName = "com.lanretro.applock";
         break;
      }
      // The installed tick takes priority over the trial or free label.
      if(!TextUtils.isEmpty(packageName) &&
         InstalledAppsHelper.getSavedInstalledFlag(this.context,
                                                   packageName)) {
         tag.statusView
            .setBackgroundResource(R.drawable.ic_tick_green);
      } else if(statusRes != 0) {
         tag.statusView.setText(statusRes);
      }
      return view;
   }
}
