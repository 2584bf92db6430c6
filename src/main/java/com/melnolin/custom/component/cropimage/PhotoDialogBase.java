/*
 * A dialog asking where a new picture comes from. Subclasses decide what the camera and gallery
 * buttons do, and any other click, such as cancel, dismisses it.
 */
package com.melnolin.custom.component.cropimage;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.melnolin.R;

/**
 * 选择头像来源：拍照或相册
 */
public abstract class PhotoDialogBase extends Dialog implements View.OnClickListener
{
    public PhotoDialogBase(Context context)
    {
        super(context, R.style.MyDialog);
        View contentView = View.inflate(context, R.layout.dialog_photo, null);
        contentView.findViewById(R.id.photo_dialog_camera).setOnClickListener(this);
        contentView.findViewById(R.id.photo_dialog_gallery).setOnClickListener(this);
        contentView.findViewById(R.id.photo_dialog_cancel).setOnClickListener(this);
        setContentView(contentView);
    }

    public abstract void onCameraChosen();

    public abstract void onGalleryChosen();

    @Override
    public void onClick(View view)
    {
        // The camera and gallery handlers must close the dialog themselves if needed; only the
        // fallback branch calls dismiss.
        if (view.getId() == R.id.photo_dialog_camera)
        {
            onCameraChosen();
        }
        else if (view.getId() == R.id.photo_dialog_gallery)
        {
            onGalleryChosen();
        }
        else
        {
            dismiss();
        }
    }
}
