/*
 * Click handler for the permission rationale screen that picks a callback from the current grant
 * state.
 */
package com.lanretro.norton.snap;

import android.view.View;

class PermissionRationaleClickListener implements View.OnClickListener
{
   final PermissionRationaleActivity activity;

   PermissionRationaleClickListener(final PermissionRationaleActivity activity) {
      super();
      this.activity = activity;
   }

   public void onClick(final View view) {
      // All granted runs onPermissionsGranted; when hasAnyPermission reports true the permissions
      // are requested again with request code 99; otherwise onPermissionsDenied runs.
      if(!this.activity.permissionHelper
         .hasAllPermissions(this.activity, this.activity.permissions)) {
         if(this.activity.permissionHelper
            .hasAnyPermission(this.activity, this.activity.permissions)) {
            this.activity.permissionHelper
               .requestPermissions(this.activity, this.activity.permissions, 99);
         } else {
            this.activity.onPermissionsDenied();
         }
      } else {
         this.activity.onPermissionsGranted();
      }
   }
}
