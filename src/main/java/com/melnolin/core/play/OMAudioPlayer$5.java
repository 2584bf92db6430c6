package com.melnolin.core.play;

import android.os.Message;

import com.melnolin.framework.tool.LogUtil;

class OMAudioPlayer$5
    implements OMPlayer.OnBufferingUpdateListener
{

    OMAudioPlayer$5(OMAudioPlayer mdaplayer)
    {
        super();
        player = mdaplayer;
        lastPercent = 0;
    }

    @Override
    public void onBufferingUpdate(OMPlayer oMPlayer, int percent)
    {
        // Sends message 4 only when percent changes. lastPercent starts at 0, so an initial 0 is
        // never sent.
        if(lastPercent != percent)
        {
            LogUtil.info(player.tag, (new StringBuilder()).append("percent:").append(percent).toString());
            lastPercent = percent;
            Message bufferingProMsg = new Message();
            bufferingProMsg.what = 4;
            bufferingProMsg.arg1 = percent;
            if(player.eventHandler != null)
                player.eventHandler.sendMessage(bufferingProMsg);
        }
    }

    final OMAudioPlayer player;
    private int lastPercent;
}
