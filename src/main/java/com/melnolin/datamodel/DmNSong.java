/*
 * Holds an in-memory list of local songs, artists, albums, folders or recent listens, and runs the
 * local operations that change it. loadData submits this object to TaskExecutor as both handler
 * and listener. onTaskDone strips a load-mode flag from the task id and uses the remainder as an
 * operation number. Each operation either fills the task with a result map and code or edits songs
 * directly, and onDataLoaded appends rows from that map. Deletes and recent-listen updates read
 * their input from setPendingSongs, and several of them ask other views through UIEventBus to
 * refresh. The class also builds an alphabetical section index and sorts songs by the same
 * first-letter key.
 */
package com.melnolin.datamodel;

import android.content.Context;

import com.melnolin.R;
import com.melnolin.framework.core.DownloadTask;
import com.melnolin.framework.core.TaskExecutor;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.datamodel.DataModelBase;
import com.melnolin.framework.datamodel.DataModelListener;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.framework.ui.pinyin.LetterItem;
import com.melnolin.framework.ui.pinyin.PinyinDictionary;
import com.melnolin.local.LocalMusicLoader;
import com.melnolin.local.LocalSongManager;
import com.melnolin.vc.PSC;
import com.melnolin.vc.VCMyMusicNSongAlbum;
import com.melnolin.vc.VCMyMusicNSongArtist;
import com.melnolin.vc.VCMyMusicNSongSingles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DmNSong extends DataModelBase {
    String TAG = DmFileList.class.getSimpleName();
    /**
     * Filled by onDataLoaded and addSongs, and edited in place by the delete and recent-listen
     * operations in onTaskDone.
     */
    ArrayList<DbTable> songs = null;
    /**
     * Set from songs.size() by updateCount and by operation 6, or from the stored recent-listen
     * total by operation 10. Loading alone does not change it.
     */
    int count = 0;
    Context context = null;
    /**
     * Input for operations 6, 8 and 9. It stays set after the task runs, so a later task reuses it
     * unless it is replaced.
     */
    DbTable[] pendingSongs = null;

    public DmNSong(Context con, DataModelListener listener) {
        // Both keys are fixed at "0", so every result map built in onTaskDone is stored and read
        // under "0".
        super("0", "0", listener);
        context = con;
        songs = new ArrayList<DbTable>();
    }

    /**
     * Linear search by the value of key, such as "songid". It returns the first match, so with
     * duplicates only the earliest position is found.
     */
    private int indexOfSong(List<DbTable> songs, DbTable song, String key) {
        if (song == null || songs == null) {
            return -1;
        }

        for (int i = 0; i < songs.size(); i++) {
            String songId = songs.get(i).getValue(key);
            if (songId.equals(song.getValue(key))) {
                return i;
            }
        }
        return -1;
    }

    public DbTable getSong(int index) {
        if (songs == null || index < 0 || index >= songs.size()) {
            return null;
        } else {
            return songs.get(index);
        }
    }

    private boolean containsLetter(ArrayList<LetterItem> letters, String letter) {
        if (letters == null || letter == null) {
            return false;
        }

        for (int i = 0; i < letters.size(); i++) {
            LetterItem item = letters.get(i);
            if (item.text.equals(letter)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first song whose value for key equals id, skipping null entries in the list.
     */
    public DbTable findSong(String id, String key) {
        if (songs == null || id == null || key == null) {
            return null;
        }
        for (int i = 0; i < songs.size(); i++) {
            DbTable song = songs.get(i);
            if (song != null) {
                if (song.getValue(key).equals(id)) {
                    return song;
                }
            }
        }

        return null;
    }

    @Override
    public void reset() {
        super.reset();
        // clearSongs empties the list and paging state. A new list then replaces it, so references
        // handed out earlier by getSongs keep the emptied list and do not see later changes.
        clearSongs();

        songs = new ArrayList<DbTable>();
    }

    @Override
    public void loadData(int loadMode, int taskId) {
        // The id passed on is loadMode OR taskId, and onTaskDone decodes it back into an operation
        // number.
        TaskExecutor.getInstance().submitBackground(loadMode | taskId, this, this);
    }

    @Override
    public void onTaskDone(DownloadTask task) {
        if (task != null) {
            int source = 0;
            source = task.getTaskId();

            // The 0x20000000 bit is checked first and subtracted, otherwise the 0x40000000 bit.
            // For example, 0x20000006 becomes 6, the delete operation. When both bits are set only
            // the first is removed and no case matches.
            switch ((source & 0x20000000) == 0x20000000 ? source - 0x20000000 :
                (source & 0x40000000) == 0x40000000 ? source - 0x40000000 : source) {
            // Cases 0 to 5 only fetch. A non-empty array goes under dataKey in the task's data map
            // with code "1", for onDataLoaded to append. An empty or missing array gives code "0"
            // and no map.
            case 0:
                //load local songs
                DbTable[] lsData = LocalSongManager.getLocalSongs();

                if (lsData != null && lsData.length > 0) {
                    task.setReason("success");
                    task.setResultCode("1");

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put(dataKey, lsData);
                    task.setData(map);
                } else {
                    task.setReason("fail");
                    task.setResultCode("0");
                }
                break;
            case 1:
                DbTable[] laData = LocalSongManager.getLocalArtists();

                if (laData != null && laData.length > 0) {
                    task.setReason("success");
                    task.setResultCode("1");

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put(dataKey, laData);
                    task.setData(map);
                } else {
                    task.setReason("fail");
                    task.setResultCode("0");
                }
                break;
            case 2:
                DbTable[] laAlbums = LocalSongManager.getLocalAlbums();

                if (laAlbums != null && laAlbums.length > 0) {
                    task.setReason("success");
                    task.setResultCode("1");

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put(dataKey, laAlbums);
                    task.setData(map);
                } else {
                    task.setReason("fail");
                    task.setResultCode("0");
                }
                break;

            case 3:
                DbTable[] folders = LocalMusicLoader.loadFolders(context);

                if (folders != null && folders.length > 0) {
                    task.setReason("success");
                    task.setResultCode("1");

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put(dataKey, folders);
                    task.setData(map);
                } else {
                    task.setReason("fail");
                    task.setResultCode("0");
                }
                break;
            case 4:
                // Cases 4 and 5 filter by the sub-key, which the constructor sets to "0".
                DbTable[] sData = LocalSongManager.getSongsBySinger(getSubKey());

                if (sData != null && sData.length > 0) {
                    task.setReason("success");
                    task.setResultCode("1");

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put(dataKey, sData);
                    task.setData(map);
                } else {
                    task.setReason("fail");
                    task.setResultCode("0");
                }
                break;

            case 5:
                DbTable[] aData = LocalSongManager.getSongsByAlbum(getSubKey());

                if (aData != null && aData.length > 0) {
                    task.setReason("success");
                    task.setResultCode("1");

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put(dataKey, aData);
                    task.setData(map);
                } else {
                    task.setReason("fail");
                    task.setResultCode("0");
                }
                break;

            case 6:
                if (pendingSongs != null && pendingSongs.length > 0) {
                    // Files are removed first, then the matching rows (by songid) from this
                    // model's list, and then count is recalculated from what remains.
                    LocalSongManager.deleteLocalSongs(context, pendingSongs);

                    for (int i = 0; i < pendingSongs.length; i++) {
                        int index = indexOfSong(songs, pendingSongs[i], "songid");
                        if (index != -1) {
                            songs.remove(index);
                        }
                    }

                    count = songs.size();

                    // The singles view keeps its own list. The same ids are removed from it and
                    // that view is refreshed, and then the album and artist views reload their
                    // local data.
                    VCMyMusicNSongSingles nSingles = (VCMyMusicNSongSingles)UIEventBus
                                                     .getInstance().findView(R.id.vc_mymusic_nsongs_singles);

                    if (nSingles != null && nSingles.getSongs() != null) {
                        List<DbTable> data = nSingles.getSongs().getSongs();
                        if (data != null && data.size() > 0) {
                            for (int i = 0; i < pendingSongs.length; i++) {
                                int index = indexOfSong(data, pendingSongs[i], "songid");
                                if (index != -1) {
                                    data.remove(index);
                                }
                            }
                        }

                        nSingles.updateListAsync();
                    }
                    //refresh album
                    VCMyMusicNSongAlbum nAlbum = (VCMyMusicNSongAlbum)UIEventBus
                                                 .getInstance().findView(R.id.vc_mymusic_nsongs_album);
                    if (nAlbum != null) {
                        nAlbum.loadLocal();
                        nAlbum.refreshLater();
                    }
                    //refresh artist
                    VCMyMusicNSongArtist nArtist = (VCMyMusicNSongArtist)UIEventBus
                                                   .getInstance().findView(R.id.vc_mymusic_nsongs_artist);
                    if (nArtist != null) {
                        nArtist.loadLocal();
                        nArtist.refreshLater();
                    }

                    task.setReason("success");
                    task.setResultCode("1");
                } else {
                    task.setReason("fail");
                    task.setResultCode("0");
                }
                break;
            case 7:
                //load recent listens
                DbTable[] rData = LocalSongManager.getRecentListens();

                // Case 7 appends only recent listens whose songid is not already present, so
                // running it twice adds no duplicate rows. It edits songs directly instead of
                // returning a data map.
                if (rData != null && rData.length > 0) {
                    for (int i = 0; i < rData.length; i++) {
                        int index = indexOfSong(songs, rData[i], "songid");
                        if (index == -1) {
                            songs.add(rData[i]);
                        }
                    }

                    task.setReason("success");
                    task.setResultCode("1");

                } else {
                    task.setReason("fail");
                    task.setResultCode("0");
                }
                break;
            case 8:
                if (pendingSongs != null && pendingSongs.length > 0) {
                    // All pending songs go to deleteRecentListens. Each one also found in this
                    // list is passed to deleteRecentListenSong before its row is dropped.
                    LocalSongManager.deleteRecentListens(pendingSongs);

                    for (int i = 0; i < pendingSongs.length; i++) {
                        int index = indexOfSong(songs, pendingSongs[i], "songid");
                        if (index != -1) {
                            LocalSongManager.deleteRecentListenSong(pendingSongs[i]);
                            songs.remove(index);
                        }
                    }

                    task.setReason("success");
                    task.setResultCode("1");

                    //refresh recents view
                    PSC nRecents = (PSC)UIEventBus.getInstance().findView(R.id.id_main_panel);
                    nRecents.loadSongs();
                } else {
                    task.setReason("fail");
                    task.setResultCode("0");
                }
                break;
            case 9:
                //update recent listen
                if (pendingSongs != null && pendingSongs.length > 0) {
                    // Only the first pending song is used. It is inserted at the front when not
                    // already listed, and an existing row keeps its place.
                    LocalSongManager.updateRecentListen(pendingSongs[0]);
                    int index = indexOfSong(songs, pendingSongs[0], "songid");
                    if (index == -1) {
                        songs.add(0, pendingSongs[0]);
                    }
                    task.setReason("success");
                    task.setResultCode("1");

                    //refresh recents view
                    PSC nRecents = (PSC)UIEventBus.getInstance().findView(R.id.id_main_panel);
                    nRecents.loadSongs();
                } else {
                    task.setReason("fail");
                    task.setResultCode("0");
                }


                break;
            case 10:
                // Only refreshes count from storage; songs is not touched and no data map is set.
                count = LocalSongManager.getRecentListenCount();
                task.setReason("success");
                task.setResultCode("1");
                break;
            }
        }

    }


    @Override
    public void onDataLoaded(HashMap<?, ?> data) {
        // Appends without checking for duplicates, so loading the same operation twice without
        // clearSongs doubles the rows.
        DbTable[] lsData = (DbTable[])data.get(dataKey);
        if (lsData != null && lsData.length > 0) {
            for (int i = 0; i < lsData.length; i++) {
                songs.add(lsData[i]);
            }
        }
    }

    public void setPendingSongs(DbTable[] songs) {
        pendingSongs = songs;
    }

    /**
     * Gives the sort key for a name: the first pinyin entry of its first character, upper-cased
     * when it is a to z and kept when it is A to Z. Anything else becomes (char)200, so
     * non-letters sort after Z. A null or empty name uses a space, which also maps to 200.
     */
    private char getIndexLetter(String strName) {
        int pinyin;
        if (strName == null || strName.length() == 0) {
            pinyin = ' ';
        } else {
            pinyin = PinyinDictionary.getPinyin(strName.charAt(0))[0];
        }

        char zm;
        if (pinyin >= 'a' && pinyin <= 'z') {
            // Subtracting 32 turns lower case into upper case; for example 'b' (98) becomes 'B'
            // (66).
            zm = (char)(pinyin - 32);
        } else if (pinyin < 'A' || pinyin > 'Z') {
            // sorts after all letters
            zm = (char)200;
        } else {
            zm = (char)pinyin;
        }

        return zm;

    }


    /**
     * Walks the list in its current order and records each letter the first time it appears,
     * together with that position. For example, if the keys run A, A, B, the result is A at 0 and
     * B at 2. On an unsorted list, later songs under a letter can lie far from its recorded
     * position.
     */
    public LetterItem[] getSectionIndex(String key) {
        if (songs == null || songs.size() <= 0) {
            return null;
        }
        ArrayList<LetterItem> seqList = new ArrayList<LetterItem>();

        for (int i = 0; i < songs.size(); i++) {
            DbTable item = songs.get(i);
            String name = item.getValue(key);
            int pinyin;
            if (name == null || name.length() == 0) {
                pinyin = ' ';
            } else {
                pinyin = PinyinDictionary.getPinyin(name.charAt(0))[0];
            }
            // Unlike getIndexLetter, which uses (char)200, this falls back to '#', so the section
            // label and the sort key differ for non-letters.
            char szm;
            if (pinyin >= 'a' && pinyin <= 'z') {
                szm = (char)(pinyin - 32);
            } else if (pinyin < 'A' || pinyin > 'Z') {
                // everything that is not a latin letter goes under '#'
                szm = '#';
            } else {
                szm = (char)pinyin;
            }
            if (!containsLetter(seqList, String.valueOf(szm))) {
                seqList.add(new LetterItem(String.valueOf(szm), i));
            }
        }

        LetterItem[] infos = new LetterItem[seqList.size()];
        seqList.toArray(infos);

        return infos;
    }

    public void clearSongs() {
        // Also rewinds paging: offset goes back to 0 and the end flag is cleared, so the next load
        // starts from offset 0.
        offset = 0;
        setEndReached(false);
        count = 0;
        if (songs != null) {
            songs.clear();
        }
    }

    public void addSongs(DbTable[] values) {
        if (values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                songs.add(values[i]);
            }
        }
    }

    public int getCount() {
        return count;
    }

    public ArrayList<DbTable> getSongs() {
        return songs;
    }
    public void updateCount() {
        // Takes the total after a load or an edit; getCount returns the older value until this
        // runs.
        count = songs.size();
    }

    /*------------------------------------------------------*/
    static class MComparator implements Comparator {
        final DmNSong songModel;

        MComparator(DmNSong model) {
            songModel = model;
        }
        public int compareSongs(DbTable lsh, DbTable rhs) {
            if (lsh == null || rhs == null) {
                return 0;
            }

            char lName = songModel.getIndexLetter(lsh.getValue("songname"));
            char rName = songModel.getIndexLetter(rhs.getValue("songname"));

            if (lName > rName) {
                return 1;
            } else if (lName == rName) {
                return 0;
            } else {
                return -1;
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareSongs((DbTable)o1, (DbTable)o2);
        }
    }

    public void sortSongs() {
        if (songs == null || songs.size() <= 0) {
            return;
        }
        // Sorts songs in place, so a section index built earlier no longer matches the positions.
        Collections.sort(songs, new MComparator(this));
    }
}
