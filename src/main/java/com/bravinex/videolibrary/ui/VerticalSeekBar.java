/*
 * Turns the standard seek bar on its side by giving the base class swapped width and height for
 * measuring and sizing, then rotating the canvas before it draws, so the track runs from 0 at the
 * bottom to the maximum at the top. Touch handling is replaced: the height of a touch sets the
 * progress, and the stored listener is told when tracking starts and stops, while progress changes
 * reach it through the base class.
 */
package com.bravinex.videolibrary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的SeekBar：底部为0，顶部为最大值。拖动时用setProgress设置进度。
 */
public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapping here makes the base class lay out its track along this view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The base class measured a horizontal bar in swapped specs, and swapping the result back
        // gives a tall, narrow view.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90 rotation a point (x, y) of the horizontal drawing lands at (y, height -
        // x), so x = 0 ends at the bottom edge and x = height at the top.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // Kept here because onTouchEvent makes the start and stop tracking calls itself.
        mListener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // 旋转后需按新进度重新放置滑块
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                setProgressAt(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressAt(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setProgressAt(event.getY());
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        // Every event is consumed while the bar is enabled; a disabled bar returns false and lets
        // the event pass on.
        return true;
    }

    /**
     * 按触点高度设置进度：底部为0，顶部为最大值
     */
    private void setProgressAt(float y) {
        // Example: max 1000, height 500 and a touch at y 125 give 1000 - 250 = 750. Touches above
        // or below the bar give values outside 0..max, which ProgressBar clamps.
        setProgress(getMax() - (int) (getMax() * y / getHeight()));
    }
}
