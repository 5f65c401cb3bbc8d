/*
 * Drawer toggle that lets the base class handle an open or close first, then asks the host
 * activity to rebuild its options menu so the action bar matches the drawer. A fragment that is no
 * longer added can return null from getActivity, which is why the menu call depends on isAdded.
 */
package com.lanretro.norton.snap;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class NavigationDrawerToggle extends android.support.v7.app.ActionBarDrawerToggle
{
   final NavigationDrawerFragment fragment;

   NavigationDrawerToggle(final NavigationDrawerFragment fragment,
                          final Activity activity,
                          final DrawerLayout drawerLayout,
                          final int openDescRes, final int closeDescRes) {
      super(activity, drawerLayout, openDescRes, closeDescRes);
      this.fragment = fragment;
   }

   /**
    * Both overrides run the superclass step first, then call through the fragment only while it
    * is added.
    */
   @Override
   public void onDrawerOpened(final View view) {
      super.onDrawerOpened(view);
      if(this.fragment.isAdded()) {
         this.fragment.getActivity().supportInvalidateOptionsMenu();
      }
   }

   @Override
   public void onDrawerClosed(final View view) {
      super.onDrawerClosed(view);
      if(this.fragment.isAdded()) {
         this.fragment.getActivity().supportInvalidateOptionsMenu();
      }
   }
}
