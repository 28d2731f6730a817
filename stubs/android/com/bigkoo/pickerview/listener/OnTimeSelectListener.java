/* Stand-in for the com.bigkoo.pickerview library (not served here): the callback a
 * TimePickerView calls when the person confirms a date and time. */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** @param v the view given to show, or null (this stand-in has only show()). */
    void onTimeSelect(Date date, View v);
}
