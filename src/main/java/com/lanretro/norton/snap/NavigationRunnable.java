/*
 * Calls syncState on the fragment's drawer toggle so its indicator matches the drawer's current
 * state.
 */
package com.lanretro.norton.snap;

class NavigationRunnable implements Runnable
{
   final NavigationDrawerFragment fragment;

   NavigationRunnable(final NavigationDrawerFragment fragment) {
      super();
      this.fragment = fragment;
   }

   public void run() {
      this.fragment.drawerToggle.syncState();
   }
}
