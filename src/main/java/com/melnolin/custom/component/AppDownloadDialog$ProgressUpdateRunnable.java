package com.melnolin.custom.component;

class AppDownloadDialog$ProgressUpdateRunnable implements Runnable
{
  final AppDownloadDialog dialog;

  private int progress;

  AppDownloadDialog$ProgressUpdateRunnable(AppDownloadDialog dialog)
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
