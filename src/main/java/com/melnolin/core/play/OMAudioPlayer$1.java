package com.melnolin.core.play;

import android.os.Handler;
import android.os.Message;

import com.melnolin.framework.tool.LogUtil;

/**
 * Streaming messages: 0 start with url, 1 buffering pause, 2 buffering resume, 3 progress, 11
 * buffering percent, -1 error.
 */
class OMAudioPlayer$1 extends Handler
{


    {
        lastProgressTime = 0;
        lastBufferTime = 0;
    }

    OMAudioPlayer$1(OMAudioPlayer mdaplayer)
    {
        super();
        player = mdaplayer;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if(msg.what == 0)
        {
            LogUtil.debug(player.tag, "HANDLER_DOWNLOADTHREAD_PLAY");
            String url = (String)msg.obj;
            // Any exception from startPlayback becomes state -2 and error code 0.
            try
            {
                player.startPlayback(url);
            }
            catch(Exception e)
            {
                player.state = -2;
                e.printStackTrace();
                player.errorListener2.onError(player, 0, 0);
            }
            LogUtil.info(player.tag, (new StringBuilder()).append("currentPlayerState2:").append(player.state).toString());
        } else
        if(msg.what == 1)
        {
            LogUtil.debug(player.tag, "HANDLER_DOWNLOADTHREAD_PAUSE");
            player.pauseForBuffering();
        } else
        if(msg.what == 2)
            player.resumeFromBuffering();
        else
        if(msg.what == 3)
        {
            long lCurrentTime = System.currentTimeMillis();
            int percent = msg.arg1;
            // At most one progress event per 100 ms, but 100 percent always goes through. It is
            // forwarded as message 5.
            if(lCurrentTime > 100L + lastProgressTime || percent >= 100)
            {
                lastProgressTime = lCurrentTime;
                Message playbackProMsg = new Message();
                playbackProMsg.what = 5;
                playbackProMsg.arg1 = percent;
                if(player.eventHandler != null)
                    player.eventHandler.sendMessage(playbackProMsg);
            }
        } else
        if(msg.what == 11)
        {
            long lCurrentTime = System.currentTimeMillis();
            int percent = msg.arg1;
            // Same 100 ms limit for buffering percent, with its own timestamp.
            if(lCurrentTime > 100L + lastBufferTime || percent >= 100)
            {
                lastBufferTime = lCurrentTime;
                player.bufferingUpdateListener2.onBufferingUpdate(player, percent);
            }
        } else
        if(msg.what == -1)
        {
            player.state = -2;
            // For -1, arg1 carries the error code.
            player.errorListener2.onError(player, msg.arg1, 0);
        }
        super.handleMessage(msg);
    }

    final OMAudioPlayer player;
    private long lastProgressTime;
    private long lastBufferTime;
}
