/* Stand-in for the com.bigkoo.pickerview library (not served here): collects the settings the
 * app chains for a date/time picker and builds a TimePickerView from them. */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

public class TimePickerBuilder {
    private final Context context;
    private final OnTimeSelectListener listener;
    /** year, month, day, hour, minute, second: which columns are shown. */
    private boolean[] type = {true, true, true, false, false, false};
    private String[] labels = {"", "", "", "", "", ""};

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Six flags: year, month, day, hour, minute, second. Missing entries count as false. */
    public TimePickerBuilder setType(boolean[] type) {
        boolean[] t = new boolean[6];
        for (int i = 0; i < 6 && type != null && i < type.length; i++) {
            t[i] = type[i];
        }
        this.type = t;
        return this;
    }

    /** Text shown after each column (year, month, day, hour, minute, second). */
    public TimePickerBuilder setLabel(String year, String month, String day,
                                      String hours, String mins, String seconds) {
        this.labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    /** Styling only; accepted and ignored. */
    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, type.clone(), labels.clone());
    }
}
