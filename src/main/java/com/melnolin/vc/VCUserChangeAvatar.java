/*
 * Avatar cropping screen: when an event delivers an image path, it decodes the file downscaled
 * toward the screen size with its EXIF rotation applied, then hands the bitmap to a CropImage
 * bound to the CropImageView. The rotate and save buttons act on that CropImage, and saving posts
 * messages that return to the main panel. A Handler given to CropImage shows and hides a progress
 * bar by message code. On the exit event the view is cleared and the cropper released, so the
 * controls that need a cropper do nothing until another image arrives. init must run before any
 * event, since it reads the screen size, binds the views and creates the progress bar.
 */
package com.melnolin.vc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melnolin.R;
import com.melnolin.custom.component.cropimage.CropImage;
import com.melnolin.custom.component.cropimage.CropImageView;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.storage.DeviceParams;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.ImageUtil;
import com.melnolin.tool.SlidingMenuHelper;

import java.io.File;
import java.io.FileInputStream;

/**
 * 裁剪头像界面
 */
public class VCUserChangeAvatar extends LVCBase implements View.OnClickListener, ItemClickListener {
    //屏幕宽高
    private int screenWidth = 0;
    /**
     * Screen size read in init and used as the target box when decoding.
     */
    private int screenHeight = 0;

    private String imagePath = "";
    private CropImageView cropView;
    /**
     * Set only by a successful image load and cleared on the exit event; save and rotate check it
     * for null.
     */
    private CropImage cropper;

    /**
     * Starts vertical with a black background.
     */
    public VCUserChangeAvatar(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.parseColor("#000000"));
    }

    /**
     * Two passes over the file: the first decodes bounds only to get the pixel size, the second
     * decodes with a sample size based on how far the image exceeds the target box. If either side
     * is below the box, scale stays 0 and the image is decoded at full size. Example: a 4000x3000
     * file, no rotation, box 1080x1920, gives scale 4000/1080 ≈ 3.70.
     */
    private Bitmap decodeSampledBitmap(String path, int viewWidth, int viewHeight) {
        Bitmap bitmap = null;
        BitmapFactory.Options options;
        try {

            int rotate = ImageUtil.getExifRotation(path);

            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(new File(path)), null, options);

            final int width = options.outWidth;
            final int height = options.outHeight;
            int outWidth;
            int outHeight;
            double scale = 0;

            // Calculate ratios of height and width to requested height and width

            outWidth = width;
            outHeight = height;
            if (rotate == 0 || rotate == 180) {
                if (width < viewWidth || height < viewHeight) {

                } else {
                    if (width > height) {
                        scale = (double) width / viewWidth;
                        outWidth = viewWidth;
                        outHeight = (int) (height / scale);
                    } else {
                        scale = (double) height / viewHeight;
                        outWidth = (int) (width / scale);
                        outHeight = viewHeight;
                    }
                }
            } else {
                // rotated image: compare with width and height swapped
                if (height < viewWidth || width < viewHeight) {
                    outWidth = height;
                    outHeight = width;
                } else {
                    // For 90 or 270 degrees the stored height becomes the shown width: a 3000x4000
                    // file rotated 90 against 1080x1920 takes scale 4000/1080 ≈ 3.70.
                    if (height > width) {
                        scale = (double) height / viewWidth;
                        outWidth = viewWidth;
                        outHeight = (int) (width / scale);
                    } else {
                        scale = (double) width / viewHeight;
                        outWidth = (int) (height / scale);
                        outHeight = viewHeight;
                    }
                }
            }

            // The sample size is the truncated scale plus one, so 3.70 gives 4 and an image that
            // is not downscaled gets 1; RGB_565 uses two bytes per pixel and has no alpha.
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            // Calculate inSampleSize
            options2.inSampleSize = ((int) scale) + 1;

            options2.inJustDecodeBounds = false;
            options2.inPreferredConfig = Bitmap.Config.RGB_565;

            options2.outHeight = outHeight;
            options2.outWidth = outWidth;

            if (rotate == 0 || rotate == 180) {

            } else {
                options2.outHeight = outWidth;
                options2.outWidth = outHeight;
            }

            bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(path)), null, options2);
            // Rotation is applied after decoding, so the returned bitmap is upright as displayed.
            bitmap = ImageUtil.rotateBitmap(rotate, bitmap);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }

        return bitmap;
    }

    /**
     * 2000 shows the progress bar and 2001 hides it; removing queued 2000 messages on hide stops a
     * show that is still pending from bringing it back.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2000:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 2001:
                    handler.removeMessages(2000);
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
            }
        }

    };

    ProgressBar progressBar;

    /**
     * Must run before the handler gets any message, since the handler uses progressBar.
     */
    private void createProgressBar() {
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示裁剪界面
     */
    private void showCropImage(Bitmap bitmap) {
        // The previous image is cleared first; then a new CropImage is tied to this view and to
        // handler, and cropping starts on the bitmap.
        cropView.clear();
        cropView.setImageBitmap(bitmap);
        cropView.showBitmap(bitmap, true);//通知CropImage View显示新的图片
        cropper = new CropImage(context, cropView, handler);
        cropper.crop(bitmap);
    }

    @Override
    public void onItemAction(int type, String param0, String param1, AdapterView<?> parent,
                             View clickedView, int position) {
        // Save and both rotate buttons do nothing until a cropper exists; rotations go in
        // 90-degree steps.
        if (clickedView != null) {
            if (clickedView.getId() == R.id.user_info_change_avatar_cancel) {
                SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
            } else if (clickedView.getId() == R.id.user_info_change_avatar_save && cropper != null) {
                // Saves the cropped image, then posts a message tagged "avatar" with code 10006,
                // followed by the message back to the main panel.
                cropper.saveImage(cropper.getCroppedImage());
                SlidingMenuHelper.postUiMessage(-1, -1, null, null, "avatar", 10006);
                SlidingMenuHelper.postUiMessage(2, -1, null, null, "avatar", R.id.id_main_panel);
            } else if (clickedView.getId() == R.id.user_info_change_avatar_rotate_left && cropper != null) {
                cropper.rotate(-90F);
            } else if (clickedView.getId() == R.id.user_info_change_avatar_rotate_right && cropper != null) {
                cropper.rotate(90F);
            }
        }
    }

    @Override
    public void onEvent(UIEvent event) {
        Log.d("VCUserChangeAvatar", "type:2131230799 code:" + event.code);
        // Only events whose type is id_right_panel_useridentifier are handled; all other types are
        // ignored.
        switch (event.type) {
            case R.id.id_right_panel_useridentifier:
                switch (event.code) {
                    case 8:
                        LogUtil.debug("VCUserChangeAvatar", "VC准备进入");
                        // event.data must be a String path; a null path shows a toast, loads
                        // nothing and leaves any earlier cropper in place.
                        this.imagePath = (String) event.data;
                        if (this.imagePath == null) {
                            Toast.makeText(context, "没有找到图片", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            Log.i("VCUserChangeAvatar", "得到的图片的路径是 = " + this.imagePath);
                            try {
                                // A decode failure comes back as null rather than as an exception,
                                // so both that and the catch lead to the same toast.
                                Bitmap bitmap = decodeSampledBitmap(this.imagePath, screenWidth, screenHeight);
                                if (bitmap == null) {
                                    Toast.makeText(context, "没有找到图片", Toast.LENGTH_SHORT).show();
                                } else {
                                    showCropImage(bitmap);
                                }
                            } catch (Exception e) {
                                Toast.makeText(context, "没有找到图片", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        break;
                    case 9:
                        LogUtil.debug("VCUserChangeAvatar", "VC已经进入");
                        // Code 9 closes the sliding menu.
                        SlidingMenuHelper.closeMenu();
                        break;
                    case 13:
                        LogUtil.debug("VCUserChangeAvatar", "VC已经退出");
                        // Clearing the view and dropping the cropper here turns save and rotate
                        // into no-ops until the next image loads.
                        cropView.clear();
                        cropView.setImageBitmap(null);
                        if (cropper != null) {
                            cropper.release();
                            cropper = null;
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void init() {
        super.init();
        // release is called here because it applies the skin drawables to the buttons and the
        // fixed header color.
        release();

        this.screenWidth = DeviceParams.getInstance().getInt("screenwidth");
        this.screenHeight = DeviceParams.getInstance().getInt("screenheight");

        View viewCancel = findViewById(R.id.user_info_change_avatar_cancel);
        viewCancel.setOnClickListener(this);
        findViewById(R.id.user_info_change_avatar_rotate_left).setOnClickListener(this);
        findViewById(R.id.user_info_change_avatar_rotate_right).setOnClickListener(this);
        findViewById(R.id.user_info_change_avatar_save).setOnClickListener(this);

        cropView = (CropImageView) findViewById(R.id.user_info_change_avatar_body);
        createProgressBar();
    }

    /**
     * Nothing to do when this screen is attached.
     */
    @Override
    public void attach() {
    }

    /**
     * Sets the skin drawables on the four buttons and a fixed light color on the header; nothing
     * is freed.
     */
    @Override
    public void release() {
        findViewById(R.id.user_info_change_avatar_cancel).setBackgroundDrawable(SkinResources.getDrawableFromSkin(getContext(), "user_info_change_avatar_cancel"));
        findViewById(R.id.user_info_change_avatar_rotate_left).setBackgroundDrawable(SkinResources.getDrawableFromSkin(getContext(), "user_info_change_avatar_rotate_left"));
        findViewById(R.id.user_info_change_avatar_rotate_right).setBackgroundDrawable(SkinResources.getDrawableFromSkin(getContext(), "user_info_change_avatar_rotate_right"));
        findViewById(R.id.user_info_change_avatar_save).setBackgroundDrawable(SkinResources.getDrawableFromSkin(getContext(), "user_info_change_avatar_save"));
        findViewById(R.id.user_info_change_avatar_header).setBackgroundColor(Color.parseColor("#eceeee"));
    }

    @Override
    public void onClick(View view) {
        // Clicks go to Tool_MonkeyClick with this object as its ItemClickListener.
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
    }
}
