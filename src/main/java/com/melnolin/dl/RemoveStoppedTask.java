/*
 * Runnable that asks the download manager to remove its stopped tasks, passing true.
 */
package com.melnolin.dl;

final class RemoveStoppedTask implements Runnable {

    @Override
    public void run() {
        DownloadManagerHelper.getInstance().getManager().removeStopped(true);
    }

}
