package com.meldelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for the Meldelio SDK's dialog factory (outside code that can't be had): a plain
 * AlertDialog.
 */
public class DialogFactory {

    public static Dialog createDialog(Activity activity) {
        return new AlertDialog.Builder(activity).create();
    }
}
