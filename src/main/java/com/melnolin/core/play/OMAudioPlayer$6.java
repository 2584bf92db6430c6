package com.melnolin.core.play;

import android.os.Handler;
import android.os.Message;

import com.melnolin.framework.tool.LogUtil;

class OMAudioPlayer$6
    implements OMPlayer.OnErrorListener
{

    OMAudioPlayer$6(OMAudioPlayer mdaplayer)
    {
        super();
        player = mdaplayer;
    }

    @Override
    public boolean onError(OMPlayer mediaPlayer, int what, int extra)
    {
        LogUtil.info(player.tag, (new StringBuilder()).append("onError,what:").append(what).append("  extra : ").append(extra).toString());
        // Only briefly -1: stop() runs release, which sets 1, then stop sets 64.
        player.state = -1;
        // Read before stop() because release clears eventHandler; the error still reaches it.
        Handler handler = player.eventHandler;
        player.stop();
        Message errorMsg = new Message();
        errorMsg.what = -1;
        errorMsg.arg1 = extra;
        if(handler != null)
            handler.sendMessage(errorMsg);
        return true;
    }

    final OMAudioPlayer player;
}
