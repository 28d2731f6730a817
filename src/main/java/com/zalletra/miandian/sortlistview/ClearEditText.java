/*
 * An EditText that shows a grey clear icon at its right end while it has focus and holds text, and
 * tapping the icon empties it. init builds and sizes the icon once. updateClearIcon adds or
 * removes it as the right compound drawable, and focus and text changes call updateClearIcon
 * again. onTouchEvent reads the same right drawable slot to decide whether a tap hit the icon.
 */
package com.zalletra.miandian.sortlistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * 带清除按钮的输入框
 * A clear icon is shown at the right end while the box has focus and holds text; tapping it
 * empties the box, which also notifies the box's TextWatchers.
 */
public class ClearEditText extends AppCompatEditText {

    private Drawable mClearDrawable;  //清除按钮
    private boolean mHasFocus;  //是否有焦点

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // If the platform icon cannot be loaded, mClearDrawable stays null and the box works as a
        // plain EditText with no clear icon.
        Drawable drawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        if (drawable == null) {
            return;
        }
        // mutate gives this view its own drawable state, so tinting it grey does not change the
        // same icon where it is used elsewhere.
        mClearDrawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(mClearDrawable, Color.GRAY);
        //按钮大小跟随字号
        int size = (int) (getTextSize() * 1.3f);
        mClearDrawable.setBounds(0, 0, size, size);
        mHasFocus = hasFocus();
        updateClearIcon();
    }

    //有焦点且有内容时显示清除按钮
    private void updateClearIcon() {
        if (mClearDrawable == null) {
            return;
        }
        boolean visible = mHasFocus && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = visible ? mClearDrawable : null;
        // The drawable is set only when it changes, so typing more characters does not reset the
        // compound drawables on every keystroke.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            //点在清除按钮上
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (touchable) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        mHasFocus = focused;
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        //父类构造时也会调用，此时mClearDrawable还没有创建
        updateClearIcon();
    }
}
