package com.melnolin.core.play;

import com.melnolin.framework.tool.LogUtil;

class OMAudioPlayer$3
    implements OMPlayer.OnPreparedListener
{

    OMAudioPlayer$3(OMAudioPlayer mdaplayer)
    {
        super();
        player = mdaplayer;
    }

    @Override
    public void onPrepared(OMPlayer oMPlayer)
    {
        LogUtil.info(player.tag, "onPrepared");
        // Only a player still preparing (4) moves to prepared (8), so message 1 is sent once per
        // start.
        if(player.state == 4)
        {
            player.state = 8;
            if(player.eventHandler != null)
                player.eventHandler.sendEmptyMessage(1);
        }
    }

    final OMAudioPlayer player;
}
