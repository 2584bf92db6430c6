/*
 * Shows a bitmap scaled to fit the view and lets the user drag a crop frame over it. The frame is
 * kept in bitmap pixels. displayMatrix maps it to view coordinates for drawing in onDraw, and
 * onTouchEvent divides by its scale to turn finger movement back into bitmap pixels. showBitmap
 * only applies the fit scale once the view has a size, so it must run after layout. setCropRect
 * keeps the caller's RectF itself and drags move that object in place, so the caller sees the same
 * instance change.
 */
package com.melnolin.custom.component.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 显示待裁剪的图片和裁剪框；拖动裁剪框移动它
 */
public class CropImageView extends ImageView
{
    private Bitmap bitmap = null;
    /** 图片坐标下的裁剪框，null 表示没有 */
    private RectF cropRect = null;
    /**
     * Bitmap-to-view transform: a uniform scale, plus an offset when centred. Drawing and touch
     * handling both read it, so both stay in step only while it has no rotation or skew.
     */
    private final Matrix displayMatrix = new Matrix();
    private final Paint borderPaint = new Paint();
    private final Paint shadePaint = new Paint();
    private float lastX = 0;
    private float lastY = 0;

    public CropImageView(Context context)
    {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // MATRIX scale type makes ImageView draw with the image matrix set in showBitmap, so the
        // picture and the crop frame use the same transform.
        setScaleType(ScaleType.MATRIX);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        shadePaint.setColor(0x88000000);
    }

    /**
     * 清除裁剪框和图片引用
     */
    public void clear()
    {
        cropRect = null;
        bitmap = null;
        invalidate();
    }

    /**
     * 显示一张新图，按比例缩放到视图内；center 为 true 时居中
     */
    public void showBitmap(Bitmap bitmap, boolean center)
    {
        this.bitmap = bitmap;
        displayMatrix.reset();
        // With no bitmap or before layout the matrix stays identity, so the image is drawn 1:1
        // from the top-left and the frame still lines up with it.
        if (bitmap != null && getWidth() > 0 && getHeight() > 0)
        {
            // The smaller ratio fits the whole bitmap. A 2000x1000 bitmap in a 1000x1000 view
            // gives min(0.5, 1.0) = 0.5 and is shown as 1000x500.
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            displayMatrix.setScale(scale, scale);
            if (center)
            {
                // Splits the spare room evenly; in the example above (1000 - 500) / 2 = 250 px
                // above and below.
                displayMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                        (getHeight() - bitmap.getHeight() * scale) / 2);
            }
        }
        setImageBitmap(bitmap);
        setImageMatrix(displayMatrix);
        invalidate();
    }

    public void setCropRect(RectF rect)
    {
        cropRect = rect;
        invalidate();
    }

    public RectF getCropRect()
    {
        return cropRect;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (bitmap != null && cropRect != null)
        {
            RectF shown = new RectF();
            displayMatrix.mapRect(shown, cropRect);
            // Four bands shade everything outside the frame: full-width strips above and below,
            // then side strips only between its top and bottom, so no area is shaded twice.
            canvas.drawRect(0, 0, getWidth(), shown.top, shadePaint);
            canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), shadePaint);
            canvas.drawRect(0, shown.top, shown.left, shown.bottom, shadePaint);
            canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, shadePaint);
            canvas.drawRect(shown, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning false without a frame lets the touch go to other handlers.
        if (bitmap == null || cropRect == null)
        {
            return false;
        }
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // 视图上的移动量换算成图片上的移动量，裁剪框不出图片
                float[] values = new float[9];
                displayMatrix.getValues(values);
                // Only the X scale is read because the matrix is uniform; the fallback of 1 avoids
                // dividing by zero.
                float scale = values[Matrix.MSCALE_X] > 0 ? values[Matrix.MSCALE_X] : 1;
                float dx = (event.getX() - lastX) / scale;
                float dy = (event.getY() - lastY) / scale;
                // Clamps so the frame stays inside the bitmap and never changes size. With left at
                // 10 and a drag of -30 bitmap px, dx becomes -10 and the frame stops at the edge.
                dx = Math.max(-cropRect.left, Math.min(bitmap.getWidth() - cropRect.right, dx));
                dy = Math.max(-cropRect.top, Math.min(bitmap.getHeight() - cropRect.bottom, dy));
                cropRect.offset(dx, dy);
                // Updated on every move so the next step adds only the new distance.
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
        }
        return true;
    }
}
