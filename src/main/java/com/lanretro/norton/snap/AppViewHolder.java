/*
 * Keeps one drawer row's child views so getView can skip repeated lookups.
 */
package com.lanretro.norton.snap;

import android.widget.ImageView;
import android.widget.TextView;

class AppViewHolder
{
   ImageView iconView;
   TextView statusView;
   TextView titleView;
}
