/*
 * Immutable pair of resource ids, a title string and an icon drawable, describing one drawer row
 * for the list adapter.
 */
package com.lanretro.norton.snap;

class AppEntry
{
   private final int titleRes;
   private final int iconRes;

   AppEntry(final int titleRes, final int iconRes) {
      super();
      this.titleRes = titleRes;
      this.iconRes = iconRes;
   }

   int getTitleRes() {
      return this.titleRes;
   }

   int getIconRes() {
      return this.iconRes;
   }
}
