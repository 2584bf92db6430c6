package com.melnolin.core.play;

import com.melnolin.framework.tool.LogUtil;

class OMAudioPlayer$4
    implements OMPlayer.OnSeekCompleteListener
{

    OMAudioPlayer$4(OMAudioPlayer mdaplayer)
    {
        super();
        player = mdaplayer;
    }

    @Override
    public void onSeekComplete(OMPlayer oMPlayer)
    {
        LogUtil.info(player.tag, (new StringBuilder()).append("onSeekComplete:").append(oMPlayer.getPosition()).append(" ").append(oMPlayer.getDuration()).toString());
        // Message 3 goes out only while eventHandler is set; release clears it.
        if(player.eventHandler != null)
            player.eventHandler.sendEmptyMessage(3);
    }

    final OMAudioPlayer player;
}
