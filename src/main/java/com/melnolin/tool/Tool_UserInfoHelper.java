/*
 * Fetches the signed-in user's profile from the MelnoLin API, copies nickname, sex and location
 * into ConfigManager, and downloads the avatar into a per-user directory. It also uploads edited
 * profile fields and a temporary avatar file. Each network step runs on its own Thread or through
 * an asynchronous handler, and results come back through small callback classes that keep a
 * reference to the object that created them. Upload outcomes reach OnUploadResult on the main
 * thread through MainThreadPoster, while avatar downloads call AvatarResponseHandler directly on
 * the download thread. Every avatar path is built from ConfigManager.getCurrentUser() and the
 * "uid" config value, so "avatar.png" and "temp_avatar.png" sit in the same directory.
 */
package com.melnolin.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.melnolin.datamodel.FolderModel;
import com.melnolin.framework.core.DLWrapper;
import com.melnolin.framework.core.FileUtils;
import com.melnolin.framework.core.JsonDataParser;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.datamodel.DataModelListener;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.library.melnolin.io.MelnoLinUserDetailInfoHandler;
import com.melnolin.library.melnolin.io.model.MelnoLinUser;
import com.melnolin.library.melnolin.io.model.MelnoLinUserDetailInfo;
import com.melnolin.library.melnolin.io.service.MelnoLinApiService;
import com.melnolin.library.melnolin.util.MelnoLinUserDetailInfoKeeper;
import com.melnolin.library.weibo.qzone.io.QzoneUserinfoHandler;
import com.melnolin.library.weibo.qzone.io.model.QzoneUserInfo;
import com.melnolin.library.weibo.sina.io.SinaUserinfoHandler;
import com.melnolin.library.weibo.sina.io.model.SinaUserInfo;
import com.melnolin.library.weibo.tqq.io.TweiboUserinfoHandler;
import com.melnolin.library.weibo.tqq.io.model.TweiboUserinfo;
import com.melnolin.tool.Tool_City.OnCityListObtain;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;

/**
 * 获取用户信息的工具类。
 */
public class Tool_UserInfoHelper {

    /**
     * Log tag shared by the Log and LogUtil calls in every nested class.
     */
    static final String TAG = Tool_UserInfoHelper.class.getSimpleName();

    /**
     * 获取用户详细信息。
     * @param context 应用上下文。
     * @param currUser 当前用户。
     */
    public static void fetchUserInfo(final Context context,
            MelnoLinUser currUser) {
        // currUser must be non-null because its accessToken is read here; the result arrives later
        // in UserDetailCallback, not as a return value.
        MelnoLinApiService.getInstance().getUserDetailInfo(
                currUser.accessToken,
                new UserDetailCallback(context));
    }

    /**
     * Callers receive one of these through MainThreadPoster, so they run on the main thread and
     * not on the worker thread that did the upload.
     */
    public interface OnUploadResult {
        public void onUploadSuccess();

        public void onUploadFailure();
    }

    /**
     * Invoked on the download thread itself; image is null when the fetched bytes were null or
     * empty, or when BitmapFactory could not decode them.
     */
    public interface AvatarResponseHandler {
        public void onAvatarResult(Bitmap image);
    }

    /**
     * Posted from the detail-fetch failure path and from every avatar callback, so listeners
     * receive the same message id whichever way those flows end.
     */
    static void reportUserInfoError() {
        SlidingMenuHelper.postUiMessage(-1, -1, null, null, null, 10006);
    }

    /**
     * Returns at once; the upload runs on a new UserInfoUploadThread, and the result is reported
     * only through the listener.
     */
    public static void uploadUserInfo(OnUploadResult result,
            String nickname, String sex, String city, String cityArea) {
        new UserInfoUploadThread(result, nickname, sex, city, cityArea).start();
    }

    /**
     * Expects temp_avatar.png to already exist in the current user's directory; if it cannot be
     * read, the listener gets onUploadFailure.
     */
    public static void uploadTempAvatar(OnUploadResult result) {
        new AvatarUploadThread(result).start();
    }

    /**
     * The parent directory of savePath must already exist; each caller creates it with
     * FileUtils.makeDirs before calling this.
     */
    public static void downloadAvatar(String url,
            String savePath, AvatarResponseHandler handler) {
        new AvatarDownloadThread(url, savePath, handler).start();
    }

    /**
     * Handles the MelnoLin detail response and keeps the Context so the whole detail object can be
     * stored locally on success.
     */
    private static final class UserDetailCallback extends
            MelnoLinUserDetailInfoHandler {
        final Context context;

        UserDetailCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onFailure(Throwable error, String content) {
            LogUtil.debug(TAG, "获取用户信息失败，错误原因：" + content);

            // The UI message is posted before the toast, so listeners learn of the failure even if
            // the toast is not shown.
            reportUserInfoError();
            Tool_Dialog.getInstance().showToast("用户信息获取失败");
        }

        @Override
        public void onFinish() {
            Log.v(TAG, "onFinish");
        }

        @Override
        public void onStart() {
            Log.v(TAG, "onStart");
        }

        @Override
        public void onSuccess(MelnoLinUserDetailInfo userInfoObj) {
            Log.v(TAG, userInfoObj.toString());

            // City codes are turned into strings with + "", so a code of 0 is stored as "0" rather
            // than left empty.
            UserSession.saveCredentials(userInfoObj.nick, null);
            ConfigManager.getInstance().setConfig("localusername",
                    userInfoObj.nick);
            ConfigManager.getInstance().setConfig("LOCATION_PROVINCE",
                    userInfoObj.cityCode + "");
            ConfigManager.getInstance().setConfig("LOCATION_CITY",
                    userInfoObj.cityAreaCode + "");

            // 性别
            if ("secret".equals(userInfoObj.sexuality)) {
                ConfigManager.getInstance().setConfig("sexuality", "");
            } else if ("male".equals(userInfoObj.sexuality)) {
                ConfigManager.getInstance().setConfig("sexuality", "男");
            } else if ("female".equals(userInfoObj.sexuality)) {
                ConfigManager.getInstance().setConfig("sexuality", "女");
            }

            // 省市
            if (userInfoObj.cityAreaCode == 0 && userInfoObj.cityCode == 0) {
                ConfigManager.getInstance().setConfig("USERINFO_LOCATION_PROVINCE",
                        userInfoObj.cityName);
                ConfigManager.getInstance().setConfig("USERINFO_LOCATION_CITY",
                        userInfoObj.cityAreaName);
            } else {
                String code = userInfoObj.cityCode + "";
                String areaCode = userInfoObj.cityAreaCode + "";
                Tool_City.fetchCityList(new CityLookupCallback(
                        this, code, areaCode));
            }

            // 保存用户信息到本地
            MelnoLinUserDetailInfoKeeper.keepUserDetailInfo(context, userInfoObj);

            // 获取头像
            final String currUserAvatarDirPath =
                ConfigManager.getCurrentUser()
                    + File.separator
                    + ConfigManager.getInstance().getConfig("uid");
            FileUtils.makeDirs(currUserAvatarDirPath);
            final String currUserAvatar = currUserAvatarDirPath
                    + File.separator
                    + "avatar.png";
            // The download runs alongside the city lookup, with no ordering between the two.
            downloadAvatar(userInfoObj.avatarUrl, currUserAvatar,
                    new AvatarSaveCallback(this));
        }

    }

    /**
     * Stores only the Sina display name and avatar; unlike the MelnoLin path, it writes no sex or
     * location config.
     */
    private static final class SinaUserInfoCallback extends SinaUserinfoHandler {
        /**
         * Unlike the MelnoLin detail callback, the weibo failure handlers only log and show a toast.
         * No UI message is posted.
         */
        @Override
        public void onFailure(Throwable error, String content) {
            LogUtil.debug(TAG, "获取用户信息失败，错误原因：" + content);

            Tool_Dialog.getInstance().showToast("获取用户信息失败");
        }

        @Override
        public void onSuccess(SinaUserInfo result) {
            UserSession.saveCredentials(result.name, null);

            final String currUserAvatarDirPath = ConfigManager
                    .getCurrentUser()
                    + File.separator
                    + ConfigManager.getInstance().getConfig("uid");
            FileUtils.makeDirs(currUserAvatarDirPath);
            final String currUserAvatar = currUserAvatarDirPath
                    + File.separator
                    + "avatar.png";
            // imgUrl is passed as is, and a null or empty download leaves avatar.png unwritten.
            downloadAvatar(result.imgUrl,
                    currUserAvatar, new SinaAvatarCallback(this));
        }

    }

    /**
     * Ignores the bitmap and posts the shared UI message whatever the download outcome, including
     * a null image.
     */
    private static final class SinaAvatarCallback implements
            AvatarResponseHandler {
        final SinaUserInfoCallback owner;

        SinaAvatarCallback(SinaUserInfoCallback owner) {
            this.owner = owner;
        }

        @Override
        public void onAvatarResult(Bitmap image) {
            reportUserInfoError();
        }
    }

    /**
     * Same flow as the Sina callback, but the avatar URL comes from the head field.
     */
    private static final class TweiboUserInfoCallback extends
            TweiboUserinfoHandler {
        @Override
        public void onFailure(Throwable error, String content) {
            LogUtil.debug(TAG, "获取用户信息失败，错误原因：" + content);

            Tool_Dialog.getInstance().showToast("获取用户信息失败");
        }

        @Override
        public void onSuccess(TweiboUserinfo result) {
            UserSession.saveCredentials(result.name, null);

            final String currUserAvatarDirPath = ConfigManager
                    .getCurrentUser()
                    + File.separator
                    + ConfigManager.getInstance().getConfig("uid");
            FileUtils.makeDirs(currUserAvatarDirPath);
            final String currUserAvatar = currUserAvatarDirPath
                    + File.separator
                    + "avatar.png";
            downloadAvatar(result.head,
                    currUserAvatar, new TweiboAvatarCallback(this));
        }

    }

    private static final class TweiboAvatarCallback implements
            AvatarResponseHandler {
        final TweiboUserInfoCallback owner;

        TweiboAvatarCallback(TweiboUserInfoCallback owner) {
            this.owner = owner;
        }

        @Override
        public void onAvatarResult(Bitmap image) {
            reportUserInfoError();
        }
    }

    /**
     * Same flow as the Sina callback, using the Qzone imgUrl field for the avatar.
     */
    private static final class QzoneUserInfoCallback extends
            QzoneUserinfoHandler {
        @Override
        public void onFailure(Throwable error, String content) {
            LogUtil.debug(TAG, "获取用户信息失败，错误原因：" + content);

            Tool_Dialog.getInstance().showToast("获取用户信息失败");
        }

        @Override
        public void onSuccess(QzoneUserInfo result) {
            UserSession.saveCredentials(result.name, null);

            final String currUserAvatarDirPath = ConfigManager
                    .getCurrentUser()
                    + File.separator
                    + ConfigManager.getInstance().getConfig("uid");
            FileUtils.makeDirs(currUserAvatarDirPath);
            final String currUserAvatar = currUserAvatarDirPath
                    + File.separator
                    + "avatar.png";
            downloadAvatar(result.imgUrl, currUserAvatar,
                    new QzoneAvatarCallback(this));
        }

    }

    private static final class QzoneAvatarCallback implements
            AvatarResponseHandler {
        final QzoneUserInfoCallback owner;

        QzoneAvatarCallback(QzoneUserInfoCallback owner) {
            this.owner = owner;
        }

        @Override
        public void onAvatarResult(Bitmap image) {
            reportUserInfoError();
        }
    }

    /**
     * Completion handler for the MelnoLin avatar download; like the weibo handlers, it does not
     * inspect the image.
     */
    private static final class AvatarSaveCallback implements
            AvatarResponseHandler {
        final UserDetailCallback owner;

        AvatarSaveCallback(UserDetailCallback owner) {
            this.owner = owner;
        }

        @Override
        public void onAvatarResult(Bitmap image) {
            reportUserInfoError();
        } 
    }

    /**
     * Resolves numeric province and area codes into names by exact string comparison, so a code
     * stored as 11 matches "11" but not "011".
     */
    private static final class CityLookupCallback implements
            OnCityListObtain {
        final UserDetailCallback owner;
        final String cityCode;
        final String cityAreaCode;

        CityLookupCallback(UserDetailCallback owner, String cityCode, String cityAreaCode) {
            this.owner = owner;
            this.cityCode = cityCode;
            this.cityAreaCode = cityAreaCode;
        }

        @Override
        public void onCityListFailed() { }

        @Override
        public void onCityListObtained(DbTable[] cityList) {
            // The first province whose citynum matches wins; later duplicates are never examined
            // because of the break.
            if (null != cityList) {
                for (DbTable city : cityList) {
                    if (null != city && cityCode.equals(city.getValue("citynum"))) {
                        ConfigManager.getInstance().setConfig(
                            "USERINFO_LOCATION_PROVINCE", city.getValue("cityname"));
                        // Areas are searched only inside the matched province; if no area matches,
                        // the province name is still written but USERINFO_LOCATION_CITY keeps its
                        // old value.
                        DbTable[] cityAreaList = Tool_City.parseCityArea(city);
                        if (null != cityAreaList) {
                            for (DbTable area : cityAreaList) {
                                if (null != area && cityAreaCode.equals(area.getValue("cityareanum"))) {
                                    ConfigManager.getInstance().setConfig(
                                        "USERINFO_LOCATION_CITY", area.getValue("cityareaname"));
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }

    }

    /**
     * Downloads, decodes and saves an avatar on a background thread, then reports the bitmap to
     * the handler on that same thread.
     */
    private static final class AvatarDownloadThread extends Thread {
        final String url;
        final String savePath;
        final AvatarResponseHandler handler;

        AvatarDownloadThread(String url, String savePath, AvatarResponseHandler handler) {
            this.url = url;
            this.savePath = savePath;
            this.handler = handler;
        }

        @Override
        public void run() {
            final DLWrapper dl = new DLWrapper();
            byte[] avatar = dl.fetch(url);
            Bitmap image = null;
            // Null or zero-length data skips decoding and saving, so the file at savePath is left
            // as it was and the handler receives null.
            if ((null != avatar) && (0 != avatar.length)) {
                image = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
                // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
                ImageUtil.saveBitmap(image, savePath,
                    100, Bitmap.CompressFormat.PNG);
            }
            // A null handler is allowed; the download and save still happen.
            if (null != handler) {
                handler.onAvatarResult(image);
            }
        }

    }

    /**
     * Carries the edited profile fields to a FolderModel request off the main thread.
     */
    private static final class UserInfoUploadThread extends Thread {
        final OnUploadResult result;
        final String nick;
        final String sexuality;
        final String city;
        final String cityArea;

        UserInfoUploadThread(OnUploadResult result,
                String nick, String sexuality, String city, String cityArea) {
            this.result = result;
            this.nick = nick;
            this.sexuality = sexuality;
            this.city = city;
            this.cityArea = cityArea;
        }

        @Override
        public void run() {
            // The callback must exist before the model because FolderModel takes it in its
            // constructor, and setDataModel must run before requestLoad so that onDataChanged can
            // read the entries.
            UploadResponseCallback call = new UploadResponseCallback(this);
            FolderModel editFolder = new FolderModel("ret", call);
            call.setDataModel(editFolder);
            // All fields are set before requestLoad, the last step, which sends them.
            editFolder.setNick(nick);
            editFolder.setSexuality(sexuality);
            editFolder.setCity(city);
            editFolder.setCityArea(cityArea);
            editFolder.requestLoad(1073741824, 11);
        }

    }

    /**
     * Turns the FolderModel result into a success or failure notice for the upload listener.
     */
    private static final class UploadResponseCallback implements
            DataModelListener {
        final UserInfoUploadThread owner;

        private FolderModel dataModel;

        UploadResponseCallback(UserInfoUploadThread owner) {
            this.owner = owner;
            dataModel = null;
        }

        @Override
        public void onDataChanged(int startRow,
                int rowCount, int rowType) {
            // Success requires RET_SUCCESS and a first entry whose pvalue is "API0000"; an empty
            // list, another rowType or a code such as "API0001" all fall through to failure.
            if (DataModelListener.RET_SUCCESS == rowType) {
                List<DbTable> entries
                    = dataModel.getEntries();
                if (1 <= entries.size()
                        && "API0000".equals(entries.get(0).getValue("pvalue"))) {
                    MainThreadPoster.getInstance().post(
                            new UploadSuccessNotifier(this));
                    // Returning here stops the failure notice below from also being posted.
                    return;
                }
            }
            MainThreadPoster.getInstance().post(
                    new UploadFailureNotifier(this));
        }

        /**
         * Must be called before the model can report, or onDataChanged would read a null dataModel
         * on success.
         */
        public void setDataModel(FolderModel model) {
            dataModel = model;
        }

    }

    /**
     * Reaches the listener through two owner links, from the callback to its thread and then to
     * that thread's result.
     */
    private static final class UploadSuccessNotifier implements Runnable {
        final UploadResponseCallback owner;

        UploadSuccessNotifier(UploadResponseCallback owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            if (null != owner.owner.result) {
                owner.owner.result.onUploadSuccess();
            }
        }

    }

    private static final class UploadFailureNotifier implements Runnable {
        final UploadResponseCallback owner;

        UploadFailureNotifier(UploadResponseCallback owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            if (null != owner.owner.result) {
                owner.owner.result.onUploadFailure();
            }
        }

    }

    /**
     * Uploads temp_avatar.png and, when the server accepts it, promotes the file to avatar.png.
     */
    private static final class AvatarUploadThread extends Thread {
        final OnUploadResult result;

        AvatarUploadThread(OnUploadResult result) {
            this.result = result;
        }

        @Override
        public void run() {
            final String avatarFileName = ConfigManager
                    .getCurrentUser()
                    + File.separator
                    + ConfigManager.getInstance().getConfig("uid")
                    + File.separator + "temp_avatar.png";
            final File avatarFile = new File(avatarFileName);
            // File.length() is 0 for a missing file; FileInputStream then throws
            // FileNotFoundException, which is caught below and reported as failure.
            byte[] imgBytes = new byte[(int) avatarFile.length()];
            try {
                FileInputStream fis = new FileInputStream(avatarFile);
                fis.read(imgBytes);
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Read errors post UploadErrorRunnable and stop before any network call.
                MainThreadPoster.getInstance().post(
                        new UploadErrorRunnable(this));
                return;
            }
            // A null response leaves uploadOk false and leads to UploadFailedRunnable.
            String response = new MultipartUploader().upload(
                UrlBuilder.getAvatarUrlPrefix(), null, imgBytes);
            boolean uploadOk = false;
            if (null != response) {
                final JsonDataParser json
                    = new JsonDataParser(response);
                if (json.parse()) {
                    final HashMap<String, Object> data = json.getDataMap();
                    Log.i(TAG, data.toString());
                    DbTable[] retTables = (DbTable[]) data.get("ret");
                    // Acceptance needs a non-empty "ret" table whose first row has pvalue
                    // "UP0000"; a parse failure or any other code counts as rejection.
                    uploadOk = (null != retTables) && (0 < retTables.length)
                        && (null != retTables[0])
                        && "UP0000".equals(retTables[0].getValue("pvalue"));
                }
            }
            if ((null != response) && uploadOk) {
                final String currUserAvatarFileName
                    = ConfigManager.getCurrentUser()
                        + File.separator
                        + ConfigManager.getInstance().getConfig("uid")
                        + File.separator + "avatar.png";
                final File currUserAvatarFile = new File(currUserAvatarFileName);
                // The old avatar is deleted first so the temp file can take its name; if the temp
                // file is already gone, the old avatar is kept.
                if (avatarFile.exists()) {
                    FileUtils.deleteRecursive(currUserAvatarFile);
                    avatarFile.renameTo(new File(currUserAvatarFileName));
                }
                // The shared UI message is posted before the success notice is queued.
                reportUserInfoError();

                MainThreadPoster.getInstance().post(
                        new UploadSuccessRunnable(this));
            } else {
                MainThreadPoster.getInstance().post(
                        new UploadFailedRunnable(this));
            }
        }

    }

    private static final class UploadSuccessRunnable implements Runnable {
        final AvatarUploadThread owner;

        UploadSuccessRunnable(AvatarUploadThread owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            if (null != owner.result) {
                owner.result.onUploadSuccess();
            }
        }

    }

    /**
     * Used for network, parse or server-code failures.
     */
    private static final class UploadFailedRunnable implements Runnable {
        final AvatarUploadThread owner;

        UploadFailedRunnable(AvatarUploadThread owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            if (null != owner.result) {
                owner.result.onUploadFailure();
            }
        }

    }

    /**
     * Used only when the temp file could not be read; it calls the same onUploadFailure as
     * UploadFailedRunnable, so callers cannot tell the two cases apart.
     */
    private static final class UploadErrorRunnable implements Runnable {
        final AvatarUploadThread owner;

        UploadErrorRunnable(AvatarUploadThread owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            if (null != owner.result) {
                owner.result.onUploadFailure();
            }
        }

    }

}
