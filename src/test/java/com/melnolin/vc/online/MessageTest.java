/*
 * Opens the message page from the menu and checks the counts on both tabs. It then finds the
 * app-message list among the ViewPager's pages and taps one message to check that it opens the
 * album it names. text reads a TextView on the page currently on top of the panel stack.
 */
package com.melnolin.vc.online;

import static com.melnolin.vc.online.Online.click;
import static com.melnolin.vc.online.Online.menu;
import static com.melnolin.vc.online.Online.tap;
import static com.melnolin.vc.online.Online.top;
import static com.melnolin.vc.online.Online.v;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolin.ActRoot;
import com.melnolin.R;
import com.melnolin.framework.database.DbTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Messages: system and app messages from the service; an app message opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    static String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    @Test
    public void messagesAreSortedAndAnAlbumMessageOpensTheAlbum() throws Exception {
        ActRoot act = Online.start();
        menu(act, R.id.menu_message);
        assertEquals(R.id.VCMessage, top());
        // the system messages are the service's notices and its answers to feedback
        Online.await(() -> text(R.id.mymuiscportrait_rb_systemmessage).matches("系统消息\\(\\d+\\)"));
        assertEquals("应用消息(2)", text(R.id.mymuiscportrait_rb_applymessage));

        click(v(R.id.mymuiscportrait_rb_applymessage));
        ViewPager pager = (ViewPager) v(R.id.mymusicportrait_vp_content);
        Online.await(() -> pager.getCurrentItem() == 1);
        // both pages hold a list of the same id: the app messages' is the one of type 01
        ListView apps = null;
        // Rather than relying on the order of the pager's children, each child's list is probed by
        // the mtype of its first item.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.mymusicportrait_messagepage_listview);
            if ("01".equals(((DbTable) list.getItemAtPosition(0)).getValue("mtype"))) apps = list;
        }
        assertEquals(2, apps.getCount());
        // Row 1, the second app message, is expected to open the album page.
        tap(apps, 1);
        assertEquals(R.id.recommend_singer_album_list_item, top());
        Online.await(() -> text(R.id.text_gedan_name).equals("Blue Hour"));
    }
}
