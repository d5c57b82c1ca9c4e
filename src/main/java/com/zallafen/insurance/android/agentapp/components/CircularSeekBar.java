/*
 * Keeps progress within 0..max, draws it as an arc in proportion to progress over max, and turns
 * the angle of a touch into progress. Both setProgress paths clamp and drop unchanged values
 * before redrawing and telling the listener, whose fromUser flag is true only for touches. A
 * gesture brings onStartTrackingTouch on down, onProgressChanged on down and on each move that
 * changes the value, and onStopTrackingTouch on up or cancel.
 */
package com.zallafen.insurance.android.agentapp.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar drawn as a ring: the track is the full circle and the progress an arc clockwise from
 * the top. A touch sets the progress from its angle around the centre.
 */
public class CircularSeekBar extends View {

    public interface OnSeekChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * Progress starts at 0 out of 100 until setMax or setProgress are called.
     */
    private int max = 100;
    private int progress;
    private OnSeekChangeListener listener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp turned into pixels, e.g. 24 px at density 2; both paints share it so the arc lies
        // exactly over the track.
        float stroke = 12 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#DDE5FB"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#5982EA"));
    }

    public void setOnSeekBarChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * As with Android's seek bar, only a change of value reaches the listener.
     */
    private void setProgress(int progress, boolean fromUser) {
        // With max 100, 150 becomes 100 and -5 becomes 0; the clamped value is the one compared
        // and stored.
        progress = Math.max(0, Math.min(max, progress));
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, this.progress, fromUser);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by a full stroke width on each side so the stroke, which is centred on
        // the oval's edge, stays inside the view.
        float inset = trackPaint.getStrokeWidth();
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(arcBounds, trackPaint);
        // -90 degrees starts the arc at the top; progress 25 of 100 sweeps 90 degrees, a quarter
        // turn clockwise.
        canvas.drawArc(arcBounds, -90, 360f * progress / max, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // fall through: the touch point sets the progress at once
            case MotionEvent.ACTION_MOVE:
                // With the horizontal offset first and the upward offset second, atan2 measures
                // from straight up going clockwise: a touch right of centre gives 90, left of
                // centre -90, straight below 180.
                double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
                // Negative angles move into 0..360 first, e.g. -90 becomes 270, giving 75 of 100;
                // just left of the top, 359 degrees rounds to 100.
                setProgress((int) Math.round((angle < 0 ? angle + 360 : angle) / 360 * max), true);
                // Returning true claims the gesture, so its later move and up events keep coming
                // to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
