/*
 * Inflates and fills one play-list row: artistText receives the song name and durationText the
 * singer name. A colour bar marks the row whose song is currently playing.
 */
package com.melnolin.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.SongArrayAdapter;
import com.melnolin.framework.database.DbTable;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.Tool_PlayCtrl;

public class PlayingSongHolder {
	private View rootView = null;
	private TextView artistText = null;
	private TextView durationText = null;
	TextView colorBar = null;
	private Context context;
	private SongArrayAdapter adapter;

	public PlayingSongHolder(Context context, SongArrayAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	public void initViews() {
		rootView = View.inflate(context, R.layout.holder_play_list_item, null);
		rootView.setBackgroundDrawable(SkinResources.getDrawable(context,
				"selector_common_utilbar"));
		artistText = (TextView) rootView.findViewById(R.id.textPlayListItem);
		durationText = (TextView) rootView.findViewById(R.id.textPlayListItemCount);
		colorBar = (TextView) rootView.findViewById(R.id.textColorBar);
	}


	public void bind(int position) {
		// The text views are null-checked but colorBar is not, so initViews still has to run
		// before bind.
		if(artistText != null) {
			artistText.setText(""+adapter.getSongName(position));
		}
		if(durationText != null) {
			durationText.setText(""+adapter.getSingerName(position));
		}
		
		// There are three cases. No current song gives black; a match between the adapter's song
		// id and the current song's songid gives the skin's light blue; anything else gives black.
		// For example, ids "7" and "7" highlight the row.
		DbTable currentSong = Tool_PlayCtrl.getInstance().getCurrentSong();
		if(currentSong == null) {
			colorBar.setBackgroundColor(context.getResources().getColor(R.color.CommonBlack));
		}else if(adapter.getSongId(position).equals(currentSong.getValue("songid"))){
			colorBar.setBackgroundColor(SkinResources.getColor(context,"common_lightblue_text_color"));
		}else{
			colorBar.setBackgroundColor(context.getResources().getColor(R.color.CommonBlack));
		}
	}

	public View getRootView() {
		return rootView;
	}
}
