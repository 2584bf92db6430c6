/*
 * Keeps folder and song lists for the logged-in user and sends the requests that change them.
 * Callers first set folderId, folderName, songs, contact/content or the profile fields, then call
 * loadData with a request type. loadData builds one DLWrapper for that type and submits it to
 * TaskExecutor with this object as listener. When the response arrives, onDataLoaded branches on
 * the stored requestType to append, rename, remove or recount entries. For some types it also
 * updates the cloud view's own FolderModel or asks the main panel to reload folders.
 */
package com.melnolin.datamodel;

import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.framework.core.DLWrapper;
import com.melnolin.framework.core.DownloadTask;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.core.TaskExecutor;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.database.TableMap;
import com.melnolin.framework.datamodel.DataModelBase;
import com.melnolin.framework.datamodel.DataModelListener;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.tool.ConfigManager;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.UrlBuilder;
import com.melnolin.vc.PSC;
import com.melnolin.vc.VCMyMusicCloud;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FolderModel extends DataModelBase {

	String tag = FolderModel.class.getSimpleName();

	/**
	 * Table taken from the response's "190" entry, replaced on every response; null when that
	 * entry is absent or empty.
	 */
	DbTable[] extraItems = null;
	/**
	 * Main list filled by responses; copy-on-write, so readers iterating it see a snapshot while
	 * onDataLoaded adds or removes.
	 */
	CopyOnWriteArrayList<DbTable> entries = null;
	/**
	 * Snapshot of entries.size() taken only by updateCount, so it lags the list until that is
	 * called.
	 */
	int count = 0;
	protected String folderId = null;
	protected String folderName = null;
	protected String contact = null;
	protected String content = null;
	/**
	 * Type of the most recent loadData call; onDataLoaded reads it to decide how to treat a
	 * response, so a newer request changes how any later-arriving response is handled.
	 */
	protected int requestType = -1;

	private String nick = null;
	private String sexuality = null;
	private String city = null;
	private String cityArea = null;

	/**
	 * Songs that types 5, 6, 8, 9 and 12 send as sid[i] params, and that responses 6 and 9 remove
	 * from entries; set through setSongs before loadData.
	 */
	private DbTable[] songs;
	DbTable currentFolder = null;
	/**
	 * Second list, filled only by responses to types 4 and 7.
	 */
	CopyOnWriteArrayList<DbTable> folderEntries = null;

	public FolderModel(final String dataKey, final DataModelListener lstn) {
		super(dataKey, lstn);
		entries = new CopyOnWriteArrayList<DbTable>();
		folderEntries = new CopyOnWriteArrayList<DbTable>();
	}

	/**
	 * Returns the first entry whose dbkey value equals obk's, skipping entries that lack the
	 * value; -1 when an argument is null or nothing matches, which lets type 0/1 skip duplicates
	 * and types 6/9 skip songs already gone.
	 */
	private int indexOfItem(DbTable obk, String dbkey) {
		if(obk != null && entries != null && dbkey != null){
			for (int i = 0; i < entries.size(); i++) {
				DbTable item = entries.get(i);
				if(item != null && item.getValue(dbkey) != null){
					if(item.getValue(dbkey).equals(obk.getValue(dbkey))){
						return i;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Position of the entry whose dbkey value equals the current folderId; type 3 uses it to drop
	 * the deleted folder.
	 */
	private int indexOfFolder(String dbkey){
		if(entries != null){
			for(int i=0; i<entries.size(); i++){
				if(entries.get(i).getValue(dbkey).equals(folderId)){
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Same match as indexOfFolder but returns the entry itself, so type 2 can rename it in place.
	 */
	private DbTable findFolder(String dbkey){
		if(entries != null){
			for(int i=0; i<entries.size(); i++){
				DbTable item = entries.get(i);
				if(item.getValue(dbkey).equals(folderId)){
					return item;
				}
			}
		}
		return null;
	}
	
	public DbTable getExtraItem(final int index) {
		if (extraItems != null && index >= 0&& index < extraItems.length) {
			return extraItems[index];
		}
		return null;
	}

	/**
	 * Like findFolder but with an explicit id; types 5 and 6 call it on the cloud view's model to
	 * adjust that folder's song count.
	 */
	public DbTable findItem(String id, String dbkey){
		if(entries != null && id != null && dbkey != null){
			for(int i=0; i<entries.size(); i++){
				DbTable item = entries.get(i);
				if(item != null && item.getValue(dbkey).equals(id)){
					return item;
				}
			}
		}
		return null;
	}
	
	@Override
	public void reset() {
		super.reset();
		count = 0;
		offset = 0;
		extraItems = null;
		if (entries != null) {
			entries.clear();
			entries = null;
		}
		if (folderEntries != null) {
			folderEntries.clear();
			folderEntries = null;
		}
	}

	@Override
	public void loadData(final int action, final int type) {
		// Stored before the switch so onDataLoaded can tell which request its response answers.
		requestType = type;
		switch (type) {
		// Fetches the folder list; the response is merged without duplicates by folderid.
		case 0: {
			DLWrapper wrapper = new DLWrapper();
			String baseUrl = "http://backend.example/1002/user/finfo/108/00/0/100";
			wrapper.url = baseUrl;
			wrapper.addHeader("access_token",
					OMApplication.getInstance().getLoginUser() == null ? ""
							: OMApplication.getInstance().getLoginUser().accessToken);
			TaskExecutor.getInstance().submitDownload(action | type, wrapper,
					this);
		}
			break;
		// Creates a folder named folderName, stamping the current time in milliseconds; the
		// response is merged like a listing.
		case 1: {
			DLWrapper wrapper = new DLWrapper();
			wrapper.url = "http://backend.example/1001/cmd/108/00/0/1";
			wrapper.method = 2;
			wrapper.addHeader("access_token",
					OMApplication.getInstance().getLoginUser() == null ? ""
							: OMApplication.getInstance().getLoginUser().accessToken);
			wrapper.addParam("folder_name", folderName);
			wrapper.addParam("add_time", System.currentTimeMillis() + "");

			TaskExecutor.getInstance().submitDownload(action | type, wrapper,
					this);
		}

			break;
		// Renames folderId to folderName; the response then renames the local entry too.
		case 2: {
			DLWrapper wrapper = new DLWrapper();
			wrapper.setMode(2);
			wrapper.url = "http://backend.example/1001/cmd/108/" + folderId
					+ "/0/3";
			wrapper.addHeader("access_token",
					OMApplication.getInstance().getLoginUser() == null ? ""
							: OMApplication.getInstance().getLoginUser().accessToken);
			wrapper.addParam("folder_name", folderName);
			TaskExecutor.getInstance().submitDownload(action | type, wrapper,
					this);
		}

			break;
		// Deletes folderId; the response removes it from entries.
		case 3: {
			DLWrapper wrapper = new DLWrapper();
			wrapper.url = "http://backend.example/1001/cmd/108/" + folderId
					+ "/0/2";
			wrapper.addHeader("access_token",
					OMApplication.getInstance().getLoginUser() == null ? ""
							: OMApplication.getInstance().getLoginUser().accessToken);
			TaskExecutor.getInstance().submitDownload(action | type, wrapper,
					this);
		}
			break;
		// Lists folderId's contents; the response fills both entries and folderEntries.
		case 4: {

			DLWrapper wrapper = new DLWrapper();
			wrapper.url = "http://backend.example/1001/user/flist/308/"
					+ folderId + "/0/10000";
			wrapper.addHeader("access_token",
					OMApplication.getInstance().getLoginUser() == null ? ""
							: OMApplication.getInstance().getLoginUser().accessToken);
			TaskExecutor.getInstance().submitDownload(action | type, wrapper,
					this);
		}
			break;
		// Adds songs to folderId, one sid[i] param per song id; nothing is sent when songs is null
		// or empty, so no count update follows.
		case 5:
			if (songs != null && songs.length > 0) {
				DLWrapper wrapper = new DLWrapper();
				wrapper.url = "http://backend.example/1002/cmd/101/"
						+ folderId + "/0/1";
				wrapper.addHeader("access_token",
						OMApplication.getInstance().getLoginUser() == null ? ""
								: OMApplication.getInstance().getLoginUser().accessToken);
				wrapper.setMode(2);
				LogUtil.debug(tag, "folderid:" + folderId);
				for (int i = 0; i < songs.length; i++) {
					wrapper.addParam("sid[" + i + "]", songs[i]
							.getValue("songid"));
					LogUtil.debug(tag,
							"sid:"
									+ songs[i]
											.getValue("songid"));
				}
				TaskExecutor.getInstance().submitDownload(action | type,
						wrapper, this);
			}

			break;
		// Removes songs from folderId; songs is read without a null check, so setSongs must come
		// first.
		case 6: {
			DLWrapper wrapper = new DLWrapper();
			wrapper.url = "http://backend.example/1001/cmd/101/"
					+ folderId + "/0/2";
			wrapper.addHeader("access_token",
					OMApplication.getInstance().getLoginUser() == null ? ""
							: OMApplication.getInstance().getLoginUser().accessToken);
			wrapper.setMode(2);
			for (int i = 0; i < songs.length; i++) {
				wrapper.addParam("sid[" + i + "]", songs[i]
						.getValue("songid"));
			}
			TaskExecutor.getInstance().submitDownload(action | type, wrapper,
					this);
		}
			break;
		// Paged listing: the URL carries offset and pageSize, so the caller moves offset between
		// pages.
		case 7: {
			DLWrapper wrapper = new DLWrapper();
			wrapper.url = PrefsStore.getInstance().getString(
					"api_url_prefix")
					+ "1002/user/flist/" + dataKey + "/" + subKey + "/" + offset + "/" + pageSize;
			wrapper.addHeader("access_token",
					OMApplication.getInstance().getLoginUser() == null ? ""
							: OMApplication.getInstance().getLoginUser().accessToken);
			TaskExecutor.getInstance().submitDownload(action | type, wrapper,
					this);
		}
			break;
		// Logs each song via Tool_Log before adding its sid param; the response only has the main
		// panel reload folders.
		case 8:{
			DLWrapper wrapper = new DLWrapper();
			wrapper.url = "http://backend.example/1002/cmd/123/00/0/01";
			wrapper.addHeader("access_token",
					OMApplication.getInstance().getLoginUser() == null ? ""
							: OMApplication.getInstance().getLoginUser().accessToken);
			wrapper.setMode(2);
			for (int i = 0; i < songs.length; i++) {
				Tool_Log.getInstance().logSongFavorite(songs[i]);
				wrapper.addParam("sid[" + i + "]", songs[i].getValue("songid"));
			}
			TaskExecutor.getInstance().submitDownload(action | type, wrapper, this);
		}
		break;
		// The response removes these songs locally and reloads folders.
		case 9:{
			DLWrapper wrapper = new DLWrapper();
			wrapper.url = "http://backend.example/1002/cmd/123/00/0/02";
			wrapper.addHeader("access_token",
					OMApplication.getInstance().getLoginUser() == null ? ""
							: OMApplication.getInstance().getLoginUser().accessToken);
			wrapper.setMode(2);
			for (int i = 0; i < songs.length; i++) {
				wrapper.addParam("sid[" + i + "]", songs[i].getValue("songid"));
			}
			TaskExecutor.getInstance().submitDownload(action | type, wrapper, this);
		}
		break;
		// Sends contact and content, null sent as empty, with the uid and DID config values as
		// extra headers; no response branch handles this type.
		case 10: {
			DLWrapper wrapper = new DLWrapper();
			wrapper.url = "http://backend.example/1002/cmd/128/00/00/01";
			wrapper.addHeader("access_token",
					OMApplication.getInstance().getLoginUser() == null ? ""
							: OMApplication.getInstance().getLoginUser().accessToken);
			wrapper.addHeader("uid",ConfigManager.getInstance().getConfig("uid"));
			wrapper.addHeader("DID",ConfigManager.getInstance().getConfig("DID"));
			wrapper.setMode(2);
			wrapper.addParam("contact", contact == null ? "" : contact);
			wrapper.addParam("content", content == null ? "" : content);
			TaskExecutor.getInstance().submitDownload(action | type, wrapper, this);	
		}
			break;
		// Only fields that were set (non-null) are added as params, so a partial edit sends just
		// those.
		case 11:{
			DLWrapper wrapper = new DLWrapper();
			wrapper.url = UrlBuilder.getEditUrl();
			wrapper.method = 2;
			wrapper.addHeader("access_token",
					OMApplication.getInstance().getLoginUser() == null ? ""
							: OMApplication.getInstance().getLoginUser().accessToken);
			if(nick != null){
				wrapper.addParam("nick", nick);
			}
			if(sexuality != null){
				wrapper.addParam("sexuality", sexuality);
			}
			if(city != null){
				wrapper.addParam("city", city);
			}
			if(cityArea != null){
				wrapper.addParam("city_area", cityArea);
			}
			TaskExecutor.getInstance().submitDownload(action | type, wrapper,
					this);
		}
		break;
		// Guarded like type 5: no request when songs is null or empty.
		case 12:{
			if(songs != null && songs.length > 0){
				DLWrapper wrapper = new DLWrapper();
				wrapper.url = "http://backend.example/1002/cmd/123/00/0/04";
				wrapper.addHeader("access_token",
						OMApplication.getInstance().getLoginUser() == null ? ""
								: OMApplication.getInstance().getLoginUser().accessToken);
				wrapper.setMode(2);
				for (int i = 0; i < songs.length; i++) {
					wrapper.addParam("sid[" + i + "]", songs[i].getValue("songid"));
				}
				TaskExecutor.getInstance().submitDownload(action | type, wrapper, this);
			}
		}
		break;
		// Built from the stored URL prefix, dataKey and subKey; the response is appended to
		// entries like type 11.
		case 13:{
			DLWrapper wrapper = new DLWrapper();
			wrapper.url = PrefsStore.getInstance().getString(
					"api_url_prefix")
					+ "1002/user/finfo/" + dataKey + "/" + subKey;
			wrapper.addHeader("access_token",
					OMApplication.getInstance().getLoginUser() == null ? ""
							: OMApplication.getInstance().getLoginUser().accessToken);
			TaskExecutor.getInstance().submitDownload(action | type, wrapper,
					this);
		}
		break;
		}
	}

	@Override
	public void onTaskDone(final DownloadTask task) {

	}

	public void setFolderId(final String id) {
		this.folderId = id;
	}

	/**
	 * Runs after a submitted request returns; data maps keys to DbTable arrays.
	 */
	@Override
	public void onDataLoaded(final HashMap<?, ?> data) {

		// Cleared first so a response without the "190" table does not leave the previous one
		// behind.
		extraItems = null;
		DbTable[] list = (DbTable[]) data
				.get("190");
		if (list != null && list.length > 0) {
			extraItems = list;
		}
		switch (requestType) {
		case 0:
		case 1: {
			DbTable[] itemlist = (DbTable[]) data.get(dataKey);
			if (itemlist != null && itemlist.length > 0) {
				for (int i = 0; i < itemlist.length; i++) {
					if(this.indexOfItem(itemlist[i], "folderid") == -1){
						entries.add(itemlist[i]);
					}
				}
			}
		}
			break;
		// Only the local copy in entries is renamed, and only if that folder is present.
		case 2: {
			final DbTable folder = findFolder("folderid");
			if(folder != null){
				folder.setValue("foldername", folderName);
			}
		}
			break;
		// offset is reset to the new size so the next paged request starts after the remaining
		// entries.
		case 3: {
			final int i = indexOfFolder("folderid");
			if(i > -1){
				entries.remove(i);
			}
			setOffset(entries.size());
		}
			break;
		// Example: the cloud view's folder has songnum "12" and 3 songs are removed, so it becomes
		// "9"; a missing songnum is left alone.
		case 6: {
			if (songs != null && songs.length > 0) {
				for(int i=0; i<songs.length; i++){
					final DbTable item = songs[i];
					int index = indexOfItem(item, "songid");
					if(index != -1){
						entries.remove(index);
					}
				}
				setOffset(entries.size());
				// lower the song count of the folder in the cloud view
				final FolderModel folderModel = ((VCMyMusicCloud)UIEventBus.getInstance().findView(R.id.vc_id_mymusic_cloud)).getDataManager();
				if(folderModel != null){
					final DbTable folder = folderModel.findItem(folderId, "folderid");
					if(folder != null){
						String num = folder.getValue("songnum");
						if(num != null){
							folder.setValue("songnum", (Integer.parseInt(num) - songs.length) + "");
						}
					}
				}
			}
		}
		break;
		// The "108" table is read only when the dataKey list is non-empty.
		case 4: {
			DbTable[] itemlist = (DbTable[]) data.get(dataKey);
			if (itemlist != null && itemlist.length > 0) {
				for (int i = 0; i < itemlist.length; i++) {
					entries.add(itemlist[i]);
				}
				itemlist = (DbTable[]) data.get("108");
				for (int i = 0; i < itemlist.length; i++) {
					folderEntries.add(itemlist[i]);
				}
			}
		}
			break;
		case 11:
		case 13:
		{
			DbTable[] itemlist = (DbTable[]) data.get(dataKey);
			if (itemlist != null && itemlist.length > 0) {
				for (int i = 0; i < itemlist.length; i++) {
					entries.add(itemlist[i]);
				}
			}
		}
			break;
		// The new count is copied from the second extra item's pvalue instead of being computed
		// locally.
		case 5:{
			// update the song count of the folder in the cloud view
			FolderModel folderModel = ((VCMyMusicCloud)UIEventBus.getInstance().findView(R.id.vc_id_mymusic_cloud)).getDataManager();
			if(folderModel != null){
				DbTable folder = folderModel.findItem(folderId, "folderid");
				if(folder != null){
					DbTable extra = getExtraItem(1);
					if(extra != null){
						folder.setValue("songnum", (extra.getValue("pvalue") + ""));
					}
				}
			}
		}
		break;
		case 8:
			((PSC)UIEventBus.getInstance().findView(R.id.id_main_panel)).loadFolders();
			break;
		// The lists land the other way round from type 4: the dataKey table goes to folderEntries
		// and the TableMap left-key table to entries.
		case 7:{
			DbTable[] itemlist = (DbTable[]) data.get(dataKey);
			if (itemlist != null && itemlist.length > 0) {
				for (int i = 0; i < itemlist.length; i++) {
					folderEntries.add(itemlist[i]);
				}
				itemlist = (DbTable[]) data.get(TableMap.getLeftKey(dataKey));
				for (int i = 0; i < itemlist.length; i++) {
					entries.add(itemlist[i]);
				}
			}
		}
			break;
		// Same removal as type 6, but instead of adjusting a count it has the main panel reload
		// its folders.
		case 9:
			if(songs != null && songs.length > 0){
				for(int i=0; i<songs.length; i++){
					final DbTable item = songs[i];
					int index = indexOfItem(item, "songid");
					if(index != -1){
						entries.remove(index);
					}
				}
				setOffset(entries.size());
				((PSC)UIEventBus.getInstance().findView(R.id.id_main_panel)).loadFolders();
			}
			break;

		default:
			break;
		}

	}

	public void setSongs(DbTable[] songs) {
		this.songs = songs;
	}

	/**
	 * Bounds-checked; null for an out-of-range index or after reset.
	 */
	public DbTable getEntry(final int index) {

		if (entries != null && index >= 0 && index < entries.size()) {
			return entries.get(index);
		}
		return null;
	}

	/**
	 * Empties but keeps the lists and clears the end-reached flag, so the next paged load starts
	 * again from offset 0.
	 */
	public void clearAll() {
		count = 0;
		setEndReached(false);
		offset = 0;
		extraItems = null;
		if (entries != null) {
			entries.clear();
		}
		if (folderEntries != null) {
			folderEntries.clear();
		}
	}

	public void setFolderName(final String folderName) {
		this.folderName = folderName;
	}

	public int getCount() {
		return count;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void updateCount() {
		count = entries.size();
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the live list itself, not a copy, so changes made by the caller affect this model.
	 */
	public CopyOnWriteArrayList<DbTable> getEntries() {
		return entries;
	}
	
	public void setNick(String nick) {
		this.nick = nick;
	}
	
	public void setSexuality(String sexuality) {
		this.sexuality = sexuality;
	}
	public void setCity(String city) {
		this.city = city;
	}
	
	public void setCityArea(String cityArea) {
		this.cityArea = cityArea;
	}
	
}
