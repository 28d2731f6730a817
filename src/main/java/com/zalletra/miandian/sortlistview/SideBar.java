/*
 * Draws a vertical index of A to Z and # and turns touches on it into letter choices. onDraw
 * splits the padded height into 27 equal cells and draws each letter centred in its cell, with the
 * chosen one bold in the blue colour. dispatchTouchEvent maps the finger's height to a cell. While
 * the finger is down, it marks that letter, tints the background, tells the listener and shows the
 * letter in the given TextView. On lift or cancel it clears all of that, and choose is the state
 * the two methods share.
 */
package com.zalletra.miandian.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalletra.miandian.R;

/**
 * 右侧的字母索引条
 * Shows A to Z and "#" from top to bottom. Touching or dragging over it reports the letter under
 * the finger to the listener and shows it in the TextView given to setTextView; lifting the finger
 * hides that TextView again.
 */
public class SideBar extends View {

    //索引字母
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private int choose = -1;    //当前选中的字母，-1表示没有
    private final Paint paint = new Paint();
    private TextView mTextDialog;   //显示选中字母的提示框

    private final int normalColor = Color.parseColor("#666666");
    private final int chooseColor;
    private final float maxTextSize;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        chooseColor = ContextCompat.getColor(context, R.color.blue);
        // The letters are drawn at most 12 sp high, converted to pixels for this display.
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 设置显示选中字母的提示框
     */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        if (height <= 0) {
            return;
        }
        // For example, 540 px of content height gives 20 px per letter, so the text size is the
        // smaller of 12 sp and 16 px.
        float singleHeight = (float) height / LETTERS.length;
        //字号不超过每个字母的高度
        paint.setTextSize(Math.min(maxTextSize, singleHeight * 0.8f));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so this places the baseline where the text's ascent-to-descent box
        // sits centred in the cell.
        float baselineOffset = (singleHeight - metrics.ascent - metrics.descent) / 2;
        for (int i = 0; i < LETTERS.length; i++) {
            if (i == choose) {
                paint.setColor(chooseColor);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                paint.setColor(normalColor);
                paint.setTypeface(Typeface.DEFAULT);
            }
            float y = getPaddingTop() + singleHeight * i + baselineOffset;
            canvas.drawText(LETTERS[i], width / 2f, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return super.dispatchTouchEvent(event);
        }
        //手指所在位置对应的字母
        int c = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        // Touches above or below the letters, as when dragging past the ends, are clamped to A or
        // #.
        c = Math.max(0, Math.min(LETTERS.length - 1, c));

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                setBackgroundColor(Color.TRANSPARENT);
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                setBackgroundColor(Color.parseColor("#22000000"));
                // The listener and the text view are updated only when the letter changes, so
                // moving within one cell reports just once.
                if (c != choose) {
                    choose = c;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Returning true takes the whole gesture, so the moves and the lift that follow also come
        // here.
        return true;
    }

    /**
     * 设置字母变化的监听
     */
    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * 触摸的字母变化时回调
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
