/*
 * Fills its bounds with a linear gradient, drawn as a plain or rounded rectangle. The gradient
 * shader is built lazily: onBoundsChange only sets boundsDirty, and the next draw calls
 * updateShader, which copies the bounds and picks the gradient's start and end points from the
 * orientation. draw then applies the stored alpha, dither and color filter to the paint before
 * drawing. The setters store changed values and invalidate but never touch the shader.
 */
package com.zenvifen.wheel.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class GradientFillDrawable extends Drawable {

    /**
     * The shader is set in updateShader; alpha, dither and color filter are reapplied on every
     * draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cornerRadius = 0;
    /**
     * Starts true so the first draw builds the shader, and is set again on each bounds change.
     */
    private boolean boundsDirty = true;
    private int alpha = 0xFF;
    private ColorFilter colorFilter;
    private boolean dither = true;
    private Rect padding;

    private GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;

    /**
     * Float copy of getBounds(), refreshed only while dirty; it is both the gradient's extent and
     * the drawn rectangle.
     */
    private final RectF bounds = new RectF();



    /**
     * The arrays are kept by reference and read when the shader is built; for LinearGradient, a
     * null positions array spaces the colors evenly.
     */
    public GradientFillDrawable(GradientDrawable.Orientation orientation, int[] colors, float[] position) {
    	this.orientation = orientation;
    	this.colors = colors;
    	this.positions = position;
    }

    private int[] colors;
    private float[] positions;

    /**
     * Returns whether there is an area to draw; the shader is rebuilt only when dirty, so later
     * draws reuse it.
     */
    private boolean updateShader() {
        if (boundsDirty) {
            boundsDirty = false;
            Rect bounds = getBounds();
            this.bounds.set(bounds);

            // With null colors no shader is set, so the paint fills with its own color.
            if (colors != null) {
            	float x0, y0, x1, y1;
            	RectF b = this.bounds;
            	// Example: for bounds (0,0,100,50), TL_BR runs from (0,0) to (100,50), and
            	// LEFT_RIGHT runs from (0,0) to (100,0).
            	switch(orientation) {
            		case TOP_BOTTOM:
            			x0 = b.left; y0 = b.top;
            			x1 = b.left; y1 = b.bottom;
            			break;
            		case TR_BL:
            			x0 = b.right; y0 = b.top;
            			x1 = b.left; y1 = b.bottom;
            			break;
            		case RIGHT_LEFT:
            			x0 = b.right; y0 = b.top;
            			x1 = b.left; y1 = b.top;
            			break;
            		case BR_TL:
            			x0 = b.right; y0 = b.bottom;
            			x1 = b.left; y1 = b.top;
            			break;
            		case BOTTOM_TOP:
            			x0 = b.left; y0 = b.bottom;
            			x1 = b.left; y1 = b.top;
            			break;
            		case BL_TR:
            			x0 = b.left; y0 = b.bottom;
            			x1 = b.right; y1 = b.top;
            			break;
            		case LEFT_RIGHT:
            			x0 = b.left; y0 = b.top;
            			x1 = b.right; y1 = b.top;
            			break;
            		case TL_BR:
            		default:
            			x0 = b.left; y0 = b.top;
            			x1 = b.right; y1 = b.bottom;
            			break;
            	}
                paint.setShader(new LinearGradient(
                		x0, y0, x1, y1,
                		colors,
                		positions, Shader.TileMode.CLAMP));
            }
        }
        // Zero width or height skips drawing even when the shader was not rebuilt.
        return !this.bounds.isEmpty();
    }

    @Override
    public void draw(Canvas canvas) {
        if (updateShader()) {
            paint.setAlpha(alpha);
            paint.setDither(dither);
            paint.setColorFilter(colorFilter);

            float r = cornerRadius;
            if (r > 0) {
                // corner radius is capped at half the shorter side
                r = Math.min((bounds.width()) * 0.5f, (bounds.height()) * 0.5f);
                if (!(cornerRadius > r)) {
                    r = cornerRadius;
                }
                canvas.drawRoundRect(bounds, r, r, paint);
            } else {
                canvas.drawRect(
                		bounds.left,
                		bounds.top,
                		bounds.right,
                		bounds.bottom, paint);
            }
        }
    }
    
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean getPadding(Rect padding) {
        if (this.padding != null) {
            padding.set(this.padding);
            return true;
        } else {
            return super.getPadding(padding);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Only marks the shader stale; it is rebuilt at the next draw.
        boundsDirty = true;
    }

    @Override
    public void setAlpha(int alpha) {
        // Unchanged values skip invalidateSelf to avoid a needless redraw.
        if (alpha != this.alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Filters are compared by reference, so an equal but distinct filter still triggers a
        // redraw.
        if (cf != colorFilter) {
            colorFilter = cf;
            invalidateSelf();
        }
    }

    @Override
    public void setDither(boolean dither) {
        if (dither != this.dither) {
            this.dither = dither;
            invalidateSelf();
        }
    }
}
