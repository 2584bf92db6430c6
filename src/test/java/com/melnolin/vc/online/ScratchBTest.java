package com.melnolin.vc.online;

import static com.melnolin.vc.online.Online.*;
import android.view.View;
import android.widget.Toast;
import com.melnolin.ActRoot;
import com.melnolin.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScratchBTest.LoudToast.class)
public class ScratchBTest {
    @Implements(Toast.class)
    public static class LoudToast extends ShadowToast {
        @Implementation
        protected void show() {
            new Throwable("TOAST").printStackTrace(System.out);
            super.show();
        }
    }
    @BeforeClass
    public static void standIn() throws Exception { Online.standIn(); }

    static void show(String what) throws Exception {
        Thread.sleep(800); Online.settle();
        int top = Online.top();
        System.out.println("=== " + what + " TOP " + top + " " + Online.page(top).getClass().getSimpleName() + " toast=" + ShadowToast.getTextOfLatestToast());
        System.out.println(Online.tree((View) Online.page(top)));
    }

    @Test
    public void probe() throws Exception {
        ActRoot act = Online.start();
        Online.await(() -> Online.top() != 0);
        menu(act, R.id.menu_register);
        type(R.id.login_account, "me@mail.example");
        type(R.id.login_password, "secret1");
        click(v(R.id.register_do));
        show("registered");
    }
}
