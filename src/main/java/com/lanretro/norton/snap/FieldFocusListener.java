/*
 * Inherits all behaviour from FocusListener, so the view is selected exactly while it has focus.
 */
package com.lanretro.norton.snap;

/**
 * Gives a field or button its selected look while it has the focus, as FocusListener does for a row.
 */
class FieldFocusListener extends FocusListener
{
    FieldFocusListener(final Base_Activity activity) {
        super(activity);
    }
}
