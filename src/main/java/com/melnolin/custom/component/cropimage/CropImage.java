/*
 * Controls avatar cropping on a CropImageView. crop stores the bitmap and places a centred square
 * crop rectangle, and rotate replaces the bitmap and re-centres the rectangle. getCroppedImage
 * cuts the current rectangle out of the stored bitmap, and saveImage writes a PNG into the user's
 * folder. Slow steps are bracketed by handler messages 2000 and 2001. crop must run before rotate
 * or getCroppedImage can do anything, and release drops the bitmap, view and handler references.
 */
package com.melnolin.custom.component.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;

import com.melnolin.framework.core.FileUtils;
import com.melnolin.tool.ConfigManager;
import com.melnolin.tool.ImageUtil;

import java.io.File;

/**
 * 头像裁剪：在 CropImageView 上放一个正方形裁剪框，可旋转图片，裁出并保存为临时头像。
 * 处理中向 handler 发 2000（显示进度），结束发 2001（隐藏进度）。
 */
public class CropImage
{
    private Context context;
    private CropImageView cropView;
    private Handler handler;
    private Bitmap bitmap = null;

    public CropImage(Context context, CropImageView cropView, Handler handler)
    {
        this.context = context;
        this.cropView = cropView;
        this.handler = handler;
    }

    /**
     * 开始裁剪：裁剪框为居中的正方形，边长为短边的4/5
     */
    public void crop(Bitmap bitmap)
    {
        this.bitmap = bitmap;
        // Example: a 1000x600 bitmap gives side 480, left 260 and top 60, so the rectangle runs
        // from (260,60) to (740,540).
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 4 / 5;
        float left = (bitmap.getWidth() - side) / 2f;
        float top = (bitmap.getHeight() - side) / 2f;
        cropView.setCropRect(new RectF(left, top, left + side, top + side));
    }

    /**
     * 旋转图片，裁剪框回到中间
     */
    public void rotate(float degrees)
    {
        if (bitmap == null)
        {
            return;
        }
        handler.sendEmptyMessage(2000);
        // The angle is truncated to an int before the bitmap is rotated.
        Bitmap rotated = ImageUtil.rotateBitmap((int) degrees, bitmap);
        // If rotation yields null, the old bitmap and crop rectangle stay as they were, but 2001
        // is still sent so the progress indicator is hidden.
        if (rotated != null)
        {
            bitmap = rotated;
            cropView.showBitmap(bitmap, true);
            crop(bitmap);
        }
        handler.sendEmptyMessage(2001);
    }

    /**
     * 裁剪框内的图片，没有图片时为 null
     */
    public Bitmap getCroppedImage()
    {
        RectF rect = cropView.getCropRect();
        if (bitmap == null || rect == null)
        {
            return null;
        }
        // The rectangle is used as pixel coordinates of the stored bitmap and truncated to ints; a
        // left of 260.7, for example, becomes 260.
        return Bitmap.createBitmap(bitmap, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
    }

    /**
     * 保存为 <用户目录>/<uid>/temp_avatar.png，供上传头像使用
     */
    public boolean saveImage(Bitmap image)
    {
        // The folder is built from the current user and the uid config, and makeDirs creates it
        // before writing; every save targets the same file name.
        String dir = ConfigManager.getCurrentUser() + File.separator + ConfigManager.getInstance().getConfig("uid");
        FileUtils.makeDirs(dir);
        handler.sendEmptyMessage(2000);
        boolean saved = ImageUtil.saveBitmap(image, dir + File.separator + "temp_avatar.png", 100,
                Bitmap.CompressFormat.PNG);
        // 2001 is sent after the save whatever it returns, and the result is passed back to the
        // caller.
        handler.sendEmptyMessage(2001);
        return saved;
    }

    public void release()
    {
        bitmap = null;
        cropView = null;
        handler = null;
    }
}
