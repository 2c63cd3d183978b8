/*
 * Clips the drawn image to a rounded rectangle the size of the view. The path is rebuilt on each
 * draw, so size changes are picked up.
 */
package com.valtavo.msdk.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片（退出弹窗的图片）
 */
public class RoundedImageView extends ImageView {

    /**
     * 圆角半径（dp）
     */
    private static final float RADIUS_DP = 8f;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private final float mRadius;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius in pixels: 8 dp at density 3 is 24 px.
        mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // Restoring to the saved count limits the clip to the image drawn by super.onDraw.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
