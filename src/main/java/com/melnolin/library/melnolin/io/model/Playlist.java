package com.melnolin.library.melnolin.io.model;

import com.melnolin.library.melnolin.io.model.song.Song;

import java.io.Serializable;
import java.util.ArrayList;

public class Playlist implements Serializable {

	private static final long serialVersionUID = 8338810736268461684L;
	public static final String TAG = "OM-Playlist";

	public enum PlaylistPlaybackMode {
		NORMAL
	}

	protected ArrayList<PlaylistEntry> mPlaylist = null;
	protected int selected = -1;
	protected int old_selected = -1;
	/**
	 * Maps play-order positions to indexes in mPlaylist. selected is a position in this list, not
	 * a playlist index.
	 */
	private ArrayList<Integer> mPlayOrder = new ArrayList<>();
	private PlaylistPlaybackMode mPlaylistPlaybackMode = PlaylistPlaybackMode.NORMAL;

	public Playlist() {
		mPlaylist = new ArrayList<>();
		mPlaylist.clear();
	}

	public void addPlaylistEntry(PlaylistEntry e) {
		if (e != null) {
			mPlaylist.add(e);
			// Runs after the add, so size() - 1 is the new entry's index; e.g. two entries, then
			// an add appends 2. Null entries are skipped.
			mPlayOrder.add(size() - 1);
		}
	}

	/**
	 * append song in field of {@link PlaylistEntry}
	 */
	public void addSong(Song song, Album album) {
		// Unlike addPlaylistEntry, this adds the entry even when song or album is null.
		PlaylistEntry e = new PlaylistEntry();
		e.album = album;
		e.song = song;
		mPlaylist.add(e);
		mPlayOrder.add(size() - 1);
	}

	/**
	 * clear playlist
	 */
	public void clear() {
		if (mPlaylist != null) {
			mPlaylist.clear();
		}
		mPlayOrder.clear();
		selected = -1;
	}

	public PlaylistEntry[] getAllSong() {
		PlaylistEntry[] pl = new PlaylistEntry[size()];
		mPlaylist.toArray(pl);
		return pl;
	}

	public PlaylistPlaybackMode getPlaylistPlaybackMode() {
		return mPlaylistPlaybackMode;
	}

	/**
	 * @return the selected index, return -1 if playlist is empty.
	 */
	public int getSelectedIndex() {

		// Has a side effect: selection is reset to -1 on an empty list and set to 0 when nothing
		// was selected.
		if (isEmpty()) {
			selected = -1;
		}
		if (selected == -1 && !isEmpty()) {
			selected = 0;
		}
		return selected;
	}

	/**
	 * @return PlaylistEntry selected or null if none selected
	 */
	public PlaylistEntry getSelectedSong() {
		int selectedIndex = getSelectedIndex();
		if (selectedIndex == -1) {
			return null;
		} else {
			// Translate the play-order position into the mPlaylist index.
			int realIndex = mPlayOrder.get(selectedIndex);
			if (realIndex == -1) {
				return null;
			}
			return mPlaylist.get(realIndex);
		}
	}

	/**
	 * @param index
	 *            index of song in playlist
	 * @return Song at the given index
	 */
	public PlaylistEntry getSong(int index) {
		return mPlaylist.get(index);
	}

	public boolean isEmpty() {
		return mPlaylist == null ? true : mPlaylist.isEmpty();
	}

	/**
	 * @return true if is the last song of the playlist
	 */
	public boolean isLastSongOnList() {
		// Compares the play-order position with the last index. On an empty list with nothing
		// selected, -1 equals -1 and this returns true.
		return selected == size() - 1;
	}

	/**
	 * Removes an item from the list.
	 * 
	 * @param index
	 *            The index of the item that will be removed
	 * 
	 * @see java.util.ArrayList#remove(int)
	 */
	public void remove(int index) {
		if (mPlaylist != null && index < size() && index >= 0) {
			// Shift the selection down so it keeps pointing at the same entry, e.g. selected 3,
			// remove 1 gives 2.
			if (selected >= index) {
				selected--;
			}

			mPlaylist.remove(index);
			mPlayOrder.remove(index);
			for (int i = 0; i < mPlayOrder.size(); i++) {
				if (mPlayOrder.get(i) > index) {
					mPlayOrder.set(i, mPlayOrder.get(i) - 1);
				}
			}
		}
	}

	/**
	 * reset selected index from old value. Was set by method,
	 * {@link Playlist#setOldSelected()}
	 */
	public void resetSelected() {
		selected = old_selected;
	}

	/**
	 * select the position of the given song index in the mPlayOrder.
	 * 
	 * @param index
	 *            index of song in playlist
	 */
	public void select(int index) {
		if (!isEmpty() && index >= 0 && index < size()) {
			// indexOf returns -1 when the index is not in mPlayOrder; out-of-range input leaves
			// selected unchanged.
			selected = mPlayOrder.indexOf(index);
		}
	}

	/**
	 * selectNext next element of list or reset to first if has reached the end
	 */
	public void selectNext() {
		if (!isEmpty()) {
			selected++;
			// Wraps to the start, e.g. size 4: position 3 becomes 4 % 4 = 0.
			selected %= mPlaylist.size();
		}
	}

	/**
	 * select previous element of list or the last one
	 */
	public void selectPrev() {
		if (!isEmpty()) {
			selected--;
			if (selected < 0) {
				selected = size() - 1;
			}
		}
	}

	/**
	 * save old selected
	 */
	public void setOldSelected() {
		old_selected = selected;
	}

	/**
	 * playlist size
	 */
	public int size() {
		return mPlaylist == null ? 0 : mPlaylist.size();
	}

}
