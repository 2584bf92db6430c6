package com.melnolin.tool;

import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.net.DefaultProvider;

/**
 * Background thread that fetches the city dictionary; all listener calls are posted back to the
 * main thread.
 */
final class Tool_City$1 extends Thread {
    final Tool_City$OnCityListObtain obtain;

    Tool_City$1(Tool_City$OnCityListObtain obtain) {
        this.obtain = obtain;
    }

    @Override
    public void run() {
        DefaultProvider provider = new DefaultProvider();
        provider.setDownloadCallback(new Tool_City$1$1(this));
        // Zero leaves reporting to the download callback; any other value is treated as a failed
        // request.
        if (provider.get(UrlBuilder.getCityDictUrl()) != 0) {
            MainThreadPoster.getInstance().post(new Tool_City$1$2(this));
        }
    }
}
