package com.melnolin.core.play;

import com.melnolin.framework.tool.LogUtil;

/**
 * Writes decoded PCM while playing and polls every 100 ms while paused. It ends on release, stop
 * (64) or completion (128).
 */
class OMAudioPlayer$PlayThread extends Thread
{

    OMAudioPlayer$PlayThread(OMAudioPlayer mdaplayer)
    {
        super();
        player = mdaplayer;
    }

    @Override
    public void run()
    {
        super.run();
        do
        {
            if(player.released || player.state == 64 || player.state == 128)
                break;
            do
            {
                if(player.isPlaying())
                    break;
                try
                {
                    Thread.sleep(100L);
                }
                catch(Exception e)
                {
                    // An interrupt while paused exits at once, skipping the stopping log.
                    return;
                }
            } while(true);
            player.writeToTrack();
            try
            {
                sleep(20L);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                break;
            }
        } while(true);
        LogUtil.info(player.tag, "play is stopping...");
    }

    final OMAudioPlayer player;
}
