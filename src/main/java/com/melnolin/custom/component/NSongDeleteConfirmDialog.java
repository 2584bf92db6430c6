/*
 * Adapts DeleteConfirmDialog to the one-method ConfirmListener: confirming calls
 * onDeleteSongConfirmed, and cancelling calls nothing.
 */
package com.melnolin.custom.component;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 本地歌曲的删除确认
 */
public class NSongDeleteConfirmDialog extends DeleteConfirmDialog
{
    public NSongDeleteConfirmDialog(Context context, final ConfirmListener listener)
    {
        super(context, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // A null listener is allowed; confirm then only closes the dialog.
                if (null != listener)
                {
                    listener.onDeleteSongConfirmed();
                }
            }
        });
    }

    public interface ConfirmListener
    {
        void onDeleteSongConfirmed();
    }
}
