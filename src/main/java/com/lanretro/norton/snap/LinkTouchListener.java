/*
 * Inherits all behaviour from ButtonTouchListener; only the type differs.
 */
package com.lanretro.norton.snap;

/**
 * Gives a link row its pressed look while a finger is down, as ButtonTouchListener does for a button.
 */
class LinkTouchListener extends ButtonTouchListener
{
    LinkTouchListener(final Base_Activity activity) {
        super(activity);
    }
}
