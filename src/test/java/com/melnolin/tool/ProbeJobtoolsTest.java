package com.melnolin.tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeJobtoolsTest {
    @Test
    public void boot() {
        System.out.println("PROBE booted " + com.melnolin.OMApplication.getInstance());
    }
}
