package com.melnolin.core.play;

import android.util.Log;

import com.melnolin.framework.tool.LogUtil;

/**
 * Decodes a chunk about every 30 ms until released, stopped (64), completed (128), or the stream
 * ends.
 */
class OMAudioPlayer$DecodeThread extends Thread
{

    OMAudioPlayer$DecodeThread(OMAudioPlayer mdaplayer)
    {
        super();
        player = mdaplayer;
    }

    @Override
    public void run()
    {
        super.run();
        Log.i(player.tag, "decoder is running...");
        do
        {
            if(player.released)
                break;
            if(player.endOfStream)
            {
                synchronized(player.trackLock)
                {
                    // Setting released under trackLock makes writeToTrack skip writing and the
                    // play thread exit before completion is reported.
                    player.released = true;
                    try
                    {
                        if(player.audioTrack != null)
                            player.audioTrack.stop();
                    }
                    catch(Exception exception) { }
                }
                if(player.completionListener2 != null)
                    player.completionListener2.onCompletion(player);
                LogUtil.info(player.tag, "finish decoding!");
                break;
            }
            if(player.state != 64 && player.state != 128)
            {
                player.decodeChunk();
            } else
            {
                break;
            }
            try
            {
                // release() interrupts this thread; sleep then throws and the loop ends.
                sleep(30L);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                LogUtil.info(player.tag, "Thread.sleep Exception");
                break;
            }
        } while(true);
        LogUtil.info(player.tag, "decoder is stopping...");
    }

    final OMAudioPlayer player;
}
