package com.lanretro.norton.snap;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class NavigationDrawerToggle extends android.support.v7.app.c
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
    * Both overrides run the superclass step first, then call through the fragment only while f()
    * returns true.
    */
   @Override
   public void a(final View view) {
      super.a(view);
      if(this.fragment.f()) {
         this.fragment.c().d();
      }
   }

   @Override
   public void b(final View view) {
      super.b(view);
      if(this.fragment.f()) {
         this.fragment.c().d();
      }
   }
}
