/*
 * Draws a draggable horizontal wheel whose one float position, clamped to -1..1, is the state
 * shared by touch handling, animation and drawing. A drag changes the position and reports it to a
 * single WheelListener when it starts, on each move and when it ends. setPosition moves it from
 * code, with or without animation, and does not tell the listener. onDraw shifts the tick marks by
 * the position under a fixed centre line. A running animation is cancelled whenever a drag starts
 * or a new position is set, so the two never write the position at the same time.
 */
package com.zenvifen.wheel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal adjust wheel. Its position runs from -1 to 1; a drag across the whole width turns
 * it from one end to the other, and the tick marks move with it.
 */
public class Wheel extends View {

    /**
     * Tick steps per unit of position: spacing is width / 20 and tick() rounds position * 20, so a
     * reported tick runs from -20 to 20.
     */
    private static final int TICKS = 20;
    /**
     * Serves as both the animation length and the top of the animated value, so that value is the
     * elapsed milliseconds.
     */
    private static final long ANIMATION_MS = 300L;

    private final GradientFillDrawable face = new GradientFillDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[] { 0xFF202020, 0xFF9E9E9E, 0xFF202020 }, null);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Easing easing = new SineEasing();

    private WheelListener listener;
    private ValueAnimator animator;
    private float position = 0.0f;
    /**
     * X of the previous touch event; each move is measured from it rather than from the press.
     */
    private float lastX;

    public Wheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickPaint.setColor(0xFFFFFFFF);
        tickPaint.setStrokeWidth(2.0f);
        centerPaint.setColor(0xFFFFC107);
        centerPaint.setStrokeWidth(4.0f);
    }

    public void setOnScrollListener(WheelListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the wheel to target, clamped to -1..1; with animate, eased over a short time. The
     * listener is not told.
     */
    public void setPosition(float target, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        final float start = position;
        final float end = Math.max(-1.0f, Math.min(1.0f, target));
        if (!animate) {
            position = end;
            invalidate();
            return;
        }
        // The value runs from 0 to 300 and goes to the easing with the start, the change end -
        // start and the duration; with a null interpolator the time advances linearly.
        animator = ValueAnimator.ofFloat(0.0f, ANIMATION_MS);
        animator.setDuration(ANIMATION_MS);
        animator.setInterpolator(null);
        animator.addUpdateListener(a -> {
            position = (float) easing.ease((Float) a.getAnimatedValue(), start, end - start, ANIMATION_MS);
            invalidate();
        });
        animator.start();
    }

    private int tick() {
        // For example, position 0.37 gives 7.4, which rounds to 7.
        return Math.round(position * TICKS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, or before layout gives the view a width, touches are not consumed.
        if (listener == null || getWidth() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press stops any animation, so the drag carries on from where the wheel stands.
                if (animator != null) {
                    animator.cancel();
                }
                lastX = event.getX();
                listener.onWheelStart(this, position, tick());
                return true;
            case MotionEvent.ACTION_MOVE:
                int oldTick = tick();
                // A drag across the full width moves the position by 2, the whole range; for
                // example, a 100 px move on a 400 px wheel adds 0.5.
                position = Math.max(-1.0f, Math.min(1.0f, position + 2.0f * (event.getX() - lastX) / getWidth()));
                lastX = event.getX();
                invalidate();
                // oldTick is the tick from before this move, while start and stop pass the current
                // tick.
                listener.onWheelChanged(this, position, oldTick);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onWheelStop(this, position, tick());
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        face.setBounds(0, 0, width, height);
        face.draw(canvas);
        float spacing = (float) width / TICKS;
        float center = width / 2.0f;
        // Ticks stand every spacing px and slide left as the position rises.
        for (int i = -2 * TICKS; i <= 2 * TICKS; i++) {
            // With i from -40 to 40, ticks fill both sides even at the ends; at position 1, tick
            // 20 sits on the centre.
            float x = center + (i - position * TICKS) * spacing;
            if (x >= 0 && x <= width) {
                canvas.drawLine(x, height / 4.0f, x, height * 3 / 4.0f, tickPaint);
            }
        }
        // Drawn after the ticks, so the centre line stays on top.
        canvas.drawLine(center, 0, center, height, centerPaint);
    }
}
