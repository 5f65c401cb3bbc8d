/*
 * Inherits all behaviour from ButtonTouchListener and never consumes the touch.
 */
package com.lanretro.norton.snap;

/**
 * Gives an input field its pressed look while a finger is down, as ButtonTouchListener does for a button.
 */
class FieldTouchListener extends ButtonTouchListener
{
    FieldTouchListener(final Base_Activity activity) {
        super(activity);
    }
}
