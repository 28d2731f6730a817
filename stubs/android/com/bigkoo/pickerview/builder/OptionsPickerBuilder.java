/* Stand-in for the com.bigkoo.pickerview library (not served here): collects the settings the
 * app chains for an options (list) picker and builds an OptionsPickerView from them. Title,
 * button texts, cyclic wheels, initial selection, outside-cancel and restore-on-change are
 * applied; sizes, colours, label placement, dialog style and line spacing are styling and are
 * accepted and ignored. */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private String submitText = "确定";
    private String cancelText = "取消";
    private String title;
    private final boolean[] cyclic = new boolean[3];
    private final int[] selected = new int[3];
    private boolean outSideCancelable = true;
    private boolean restoreItem = false;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setSubmitText(String text) {
        submitText = text;
        return this;
    }

    public OptionsPickerBuilder setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public OptionsPickerBuilder setTitleText(String text) {
        title = text;
        return this;
    }

    /** Styling only; ignored. */
    public OptionsPickerBuilder setSubCalSize(int size) {
        return this;
    }

    /** Styling only; ignored. */
    public OptionsPickerBuilder setTitleSize(int size) {
        return this;
    }

    /** Styling only; ignored. */
    public OptionsPickerBuilder setTitleColor(int color) {
        return this;
    }

    /** Styling only; ignored. */
    public OptionsPickerBuilder setContentTextSize(int size) {
        return this;
    }

    /** Styling only; ignored. */
    public OptionsPickerBuilder isCenterLabel(boolean centerLabel) {
        return this;
    }

    /** Whether each of the three columns wraps around. */
    public OptionsPickerBuilder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        cyclic[0] = cyclic1;
        cyclic[1] = cyclic2;
        cyclic[2] = cyclic3;
        return this;
    }

    /** Index first selected in columns one and two (column three starts at 0). */
    public OptionsPickerBuilder setSelectOptions(int option1, int option2) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = 0;
        return this;
    }

    /** Whether a tap outside the dialog closes it without choosing. */
    public OptionsPickerBuilder setOutSideCancelable(boolean cancelable) {
        outSideCancelable = cancelable;
        return this;
    }

    /** Styling only (the stand-in is always a dialog); ignored. */
    public OptionsPickerBuilder isDialog(boolean dialog) {
        return this;
    }

    /** When true, changing a column resets the columns after it to their first item. */
    public OptionsPickerBuilder isRestoreItem(boolean restore) {
        restoreItem = restore;
        return this;
    }

    /** Styling only; ignored. */
    public OptionsPickerBuilder setLineSpacingMultiplier(float multiplier) {
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<T>(context, listener, title, submitText, cancelText,
                cyclic.clone(), selected.clone(), outSideCancelable, restoreItem);
    }
}
