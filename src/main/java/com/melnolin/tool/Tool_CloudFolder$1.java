package com.melnolin.tool;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * Handles the result codes of cloud folder tasks: updates the local database
 * and reports success to the listener.
 */
class Tool_CloudFolder$1 extends Handler {
    final CloudFolderManager manager;

    Tool_CloudFolder$1(CloudFolderManager cloudFolderManager) {
        this.manager = cloudFolderManager;
    }

    /**
     * Each result code triggers at most one database update and at most one listener notification
     * with a folder_result value.
     */
    @Override
    public void handleMessage(Message msg) {
        HashMap<String, Object> result;
        switch (msg.what) {
            // The database is updated before the listener is told, so a listener reading the
            // database already sees the change.
            case 100000:
                this.manager.saveFolderToDb(this.manager.folder);
                if (this.manager.listener != null) {
                    result = new HashMap<String, Object>();
                    result.put("folder_result", "create_success");
                    this.manager.listener.onResult(result);
                }
                break;

            case 100001:
                this.manager.deleteFolderDb(this.manager.folder);
                if (this.manager.listener != null) {
                    result = new HashMap<String, Object>();
                    result.put("folder_result", "delete_success");
                    this.manager.listener.onResult(result);
                }
                break;

            case 100002:
                this.manager.renameFolderDb(this.manager.folder);
                if (this.manager.listener != null) {
                    result = new HashMap<String, Object>();
                    result.put("folder_result", "rename_success");
                    this.manager.listener.onResult(result);
                }
                break;

            // Adding songs, removing songs and code 100006 send no result to the listener, even
            // when one is set.
            case 100003:
                this.manager.addSongsToFolderDb();
                if (this.manager.listener != null) {
                }
                break;

            case 100004:
                this.manager.removeSongsFromFolderDb();
                if (this.manager.listener != null) {
                }
                break;

            case 100005:
                if (this.manager.listener != null) {
                    result = new HashMap<String, Object>();
                    // Listeners receive these values exactly as written, so changing one changes
                    // what they must compare against.
                    result.put("folder_result", "getfodler_success");
                    this.manager.listener.onResult(result);
                }
                break;

            case 100006:
                if (this.manager.listener != null) {
                }
                break;

            case 100007:
                if (this.manager.listener != null) {
                    result = new HashMap<String, Object>();
                    result.put("folder_result", "synfolder_success");
                    this.manager.listener.onResult(result);
                }
                break;

            default:
                break;
        }
    }
}
