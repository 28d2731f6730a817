/* Stand-in for the com.bigkoo.pickerview library (not served here): the callback an
 * OptionsPickerView calls with the chosen index of each column. */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /**
     * options2 and options3 are 0 when the picker has fewer columns. v is the view given to show,
     * or null (this stand-in has only show()).
     */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
