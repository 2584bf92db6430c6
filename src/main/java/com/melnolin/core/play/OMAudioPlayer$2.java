package com.melnolin.core.play;

import com.melnolin.framework.tool.LogUtil;

class OMAudioPlayer$2
    implements OMPlayer.OnCompletionListener
{

    OMAudioPlayer$2(OMAudioPlayer mdaplayer)
    {
        super();
        player = mdaplayer;
    }

    @Override
    public void onCompletion(OMPlayer oMPlayer)
    {
        LogUtil.info(player.tag, "onCompletion");
        // 128 ends both thread loops. Message 2 tells eventHandler playback finished.
        player.state = 128;
        if(player.eventHandler != null)
            player.eventHandler.sendEmptyMessage(2);
    }

    final OMAudioPlayer player;
}
