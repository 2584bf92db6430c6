/*
 * Shows a dialog with a progress bar that downloads a new application package and reports the
 * result through an OnUpdateListener. startDownload reads the download URL and version name from
 * Tool_Version and builds a target path under the update directory. It checks that the path stays
 * inside that directory, then runs a Tool_DLFile on a new thread with this dialog as its progress
 * callback. The onStart, onProgress and onComplete callbacks turn byte counts into a percentage,
 * and label updates are posted to the main thread through one reused ProgressUpdateRunnable. The
 * cancel button, a download error or a rejected path all end in listener.onCancel; a finished
 * download whose size matches the announced total ends in onConfirm.
 */
package com.melnolin.custom.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnolin.OMApplication;
import com.melnolin.directory.DirectoryType;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.R;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.DrawableUtil;
import com.melnolin.tool.ScreenUtil2;
import com.melnolin.tool.Tool_DLFile;
import com.melnolin.tool.Tool_DLFile.DownloadProgressCB;
import com.melnolin.tool.Tool_Version;
import com.melnolin.tool.Tool_Version.OnUpdateListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class AppDownloadDialog extends Dialog implements View.OnClickListener, DownloadProgressCB
{
    private static final String TAG = UpdateDialog.class.getSimpleName();
    private View contentView = null;
    /**
     * Gets onCancel on cancel, error or a rejected path, and onConfirm on a full download; when
     * null, these outcomes go unreported.
     */
    private OnUpdateListener listener = null;
    private ProgressBar progressBar = null;
    TextView progressText = null;
    private Tool_DLFile downloader = null;
    /**
     * Stops startDownload from launching a second downloader; it is set before the download begins
     * and cleared again only when the path check fails.
     */
    private boolean downloading = false;
    /**
     * Byte counts from the downloader; totalSize stays 0 until onStart, and while it is 0 every
     * percentage step is skipped, so there is no division by zero.
     */
    private int downloadedSize = 0;
    private int totalSize = 0;
    /**
     * Highest percentage already posted to the label; text is posted only when the percentage
     * rises, so there are at most about 100 posts per download.
     */
    private int lastPercent = 0;
    /**
     * Created on first use and then reused for every post, so a post still waiting shows the
     * latest percentage set on it, not the value at posting time.
     */
    private ProgressUpdateRunnable progressUpdater = null;

    public AppDownloadDialog(Context context, OnUpdateListener listener)
    {
        super(context, R.style.MyDialog);
        this.listener = listener;

        contentView = View.inflate(context, R.layout.download_dialog, null);
        progressBar = (ProgressBar) contentView
                .findViewById(R.id.downloading_process);
        progressText = (TextView) contentView
                .findViewById(R.id.downloading_process_text);
        contentView.findViewById(R.id.common_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.common_cancel).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
        // The progress drawable is cast to a LayerDrawable, its layers are recoloured from three
        // skin colour keys, and the result replaces it.
        LayerDrawable layer = (LayerDrawable) progressBar
                .getProgressDrawable();
        if (null != layer)
        {
            Drawable replaceLayer = DrawableUtil.applySkinToLayers(context, layer, "progress_cache_background_color", "common_lightblue_text_color", "progress_cache_second_color");
            progressBar.setProgressDrawable(replaceLayer);
        }
        if (null != progressText)
        {
            progressText.setText("0%");
        }
        setContentView(contentView);
    }

    public void startDownload()
    {
        // The toast is posted to the main thread, so this check works from any thread; downloading
        // is left untouched, so a later call can try again.
        if (!ScreenUtil2.isSdCardAvailable())
        {
            MainThreadPoster.getInstance().post(new Runnable()
            {
                @Override
                public void run()
                {
                    Tool_Dialog.getInstance().showToast("请确认SD卡安装正常");
                }
            });
            return;
        }

        if (!downloading)
        {
            downloading = true;
            // The version name becomes the file name; for example, version "2.1" gives "2.1.apk"
            // inside the update directory.
            HashMap<String, String> map = Tool_Version.getVersionInfo();
            String url = map.get("VERSION_NEW_URL");
            String savePath = map.get("VERSION_NEW_VERSION");
            String updateDir = OMApplication.getInstance().getDirectoryManager()
                    .getPath(DirectoryType.UPDATE);
            String path = updateDir + File.separator + savePath + ".apk";
            // Because the file name comes from version info, separators or ".." in it could point
            // outside the update directory; such a path is refused, downloading is reset so a
            // retry is possible, and the listener gets onCancel.
            if (!isInsideDirectory(updateDir, path))
            {
                downloading = false;
                if (null != listener)
                {
                    listener.onCancel();
                }
                return;
            }
            // The bar is reset to a 0–100 scale because every callback below sets it with a
            // percentage.
            if (progressBar != null)
            {
                progressBar.setMax(100);
                progressBar.setProgress(0);
                if (progressText != null)
                {
                    progressText.setText("0%");
                }
            }
            // The downloader is set up with this dialog as callback, and the transfer itself then
            // runs on a new thread rather than the caller's.
            downloader = new Tool_DLFile();
            downloader.startDownload(url, 0, path, this);
            new Thread(downloader).start();
        }
    }

    /**
     * Both paths are made canonical before comparing, so ".." and symbolic links are resolved. A
     * trailing separator is added so that "/x/update" does not accept "/x/updates/a.apk". Any
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(String dir, String path)
    {
        try
        {
            String base = new File(dir).getCanonicalPath();
            if (!base.endsWith(File.separator))
            {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * The error code is ignored: every error is reported as a cancel, and the dialog itself stays
     * open.
     */
    @Override
    public void onError(int errorCode)
    {
        if (null != listener)
        {
            listener.onCancel();
        }
    }

    /**
     * newProgress is taken as the bytes received so far; for example, 512 of 2048 gives 25%. The
     * cast to long keeps downloadedSize * 100 from overflowing an int once more than about 21
     * million bytes have arrived.
     */
    @Override
    public void onProgress(int oldProgress, int newProgress)
    {
        downloadedSize = newProgress;
        if (null != progressBar && totalSize != 0)
        {
            int tempProcess = (int) ((long) downloadedSize * 100 / totalSize);
            progressBar.setProgress(tempProcess);
            if (null != progressText)
            {
                if (lastPercent < tempProcess)
                {
                    lastPercent = tempProcess;
                    if (null == progressUpdater)
                    {
                        progressUpdater = new ProgressUpdateRunnable(
                                this);
                    }
                    progressUpdater.setProgress(tempProcess);
                    MainThreadPoster.getInstance().post(progressUpdater);
                }
            }
        }
    }

    /**
     * Runs the same percentage update as onProgress; onConfirm fires only when the final count
     * equals the total, so a short transfer ends with neither onConfirm nor onCancel.
     */
    @Override
    public void onComplete(String path, int progress)
    {
        downloadedSize = progress;
        if (null != progressBar && totalSize != 0)
        {
            int tempProcess = (int) ((long) downloadedSize * 100 / totalSize);
            progressBar.setProgress(tempProcess);
            if (null != progressText)
            {
                if (lastPercent < tempProcess)
                {
                    lastPercent = tempProcess;
                    if (null == progressUpdater)
                    {
                        progressUpdater = new ProgressUpdateRunnable(
                                this);
                    }
                    progressUpdater.setProgress(tempProcess);
                    MainThreadPoster.getInstance().post(progressUpdater);
                }
            }
        }
        if (null != listener && downloadedSize == totalSize)
        {
            listener.onConfirm();
        }
    }

    /**
     * oldProgress is the count already downloaded and newProgress the total; resuming at 1000 of
     * 4000 bytes shows 25% at once.
     */
    @Override
    public void onStart(String path, int oldProgress, int newProgress)
    {
        downloadedSize = oldProgress;
        totalSize = newProgress;
        if (null != progressBar && totalSize != 0)
        {
            int tempProcess = (int) ((long) downloadedSize * 100 / totalSize);
            progressBar.setProgress(tempProcess);
            if (null != progressText)
            {
                if (lastPercent < tempProcess)
                {
                    lastPercent = tempProcess;
                    if (null == progressUpdater)
                    {
                        progressUpdater = new ProgressUpdateRunnable(
                                this);
                    }
                    progressUpdater.setProgress(tempProcess);
                    MainThreadPoster.getInstance().post(progressUpdater);
                }
            }
        }

    }

    /**
     * The dialog is dismissed, the transfer is cancelled if one was started, and only then is the
     * listener told.
     */
    @Override
    public void onClick(View view)
    {

        if (null != view && view.getId() == R.id.common_cancel)
        {
            this.dismiss();
            if (downloader != null)
            {
                downloader.cancel();
            }
            if (null != listener)
            {
                listener.onCancel();
            }
        }
    }

    /**
     * Holds the dialog and the last percentage given to it, and writes "N%" to the dialog's label
     * when run on the main thread.
     */
    static class ProgressUpdateRunnable implements Runnable
    {
      final AppDownloadDialog dialog;

      private int progress;

      ProgressUpdateRunnable(AppDownloadDialog dialog)
      {
        this.dialog = dialog;
        this.progress = 0;
      }

      public void setProgress(int progress)
      {
        this.progress = progress;
      }

      @Override
      public void run()
      {
        if (this.dialog.progressText != null)
          this.dialog.progressText.setText(this.progress + "%");
      }
    }
}
