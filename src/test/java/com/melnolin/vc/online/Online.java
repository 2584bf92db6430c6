/*
 * Shared helpers for the online UI tests. start launches the app, and v and page find views on the
 * page at the top of the panel's parameter stack. click, tap and menu perform an input and then
 * settle the main looper, so the app's reaction is visible before the next step. row forces a
 * measure and layout pass so a list has row views under Robolectric, and signIn plays the part of
 * the platform sign-in activity. await hands waiting to StartTest and is meant for state that
 * arrives later than one settle.
 */
package com.melnolin.vc.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.melnolin.ActRoot;
import com.melnolin.R;
import com.melnolin.StartTest;
import com.melnolin.framework.net.UrlRedirector;
import com.melnolin.framework.ui.ParamStack;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.library.weibo.OauthActivity;
import com.melnolin.tool.SlidingMenuHelper;

import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The app started as the launcher starts it, against the stand-in service, and ways to wait for it. */
public class Online {

    /** Starts ActRoot and goes past the splash and the first-run guide to the main window. */
    public static ActRoot start() throws Exception {
        return StartTest.startApp();
    }

    /** Opens the sliding menu and picks the entry. */
    public static void menu(ActRoot act, int entry) throws InterruptedException {
        SlidingMenuHelper.openMenu();
        settle();
        click(act.findViewById(entry));
    }

    /** A view of the page on top. */
    public static View v(int id) {
        // v keys off top(), so after a click that pushes a page it resolves ids on the new page.
        return ((View) page(top())).findViewById(id);
    }

    /** The list's row, laid out. */
    static View row(ListView list, int position) {
        // A ListView without a real window has no children; measuring and laying it out at 480 by
        // 1600 pixels makes it create its visible rows. A row below that height, or before the
        // first visible position, is not a child, and getChildAt then returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // The child index counts from the first visible position, so when position 0 is first
        // visible, the row at position 2 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the list's row. */
    public static void tap(ListView list, int position) throws InterruptedException {
        // performItemClick returns false when the list has no item click listener, so the
        // assertion catches a tap that did nothing.
        assertTrue(list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position)));
        settle();
    }

    /** The view with the id in the list's row. */
    public static View row(ListView list, int position, int id) {
        return row(list, position).findViewById(id);
    }

    public static void type(int id, String text) {
        ((EditText) v(id)).setText(text);
    }

    /**
     * Signs in on the platform page that the app has just opened for a result (the stand-in's
     * authorize page, whose redirect goes to the page's WebViewClient as the WebView would pass
     * it) and hands the page's result back to the app.
     */
    public static void signIn(ActRoot act) throws Exception {
        // Takes the activity the app started for a result and builds OauthActivity with that same
        // intent.
        Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
        OauthActivity oauth = Robolectric.buildActivity(OauthActivity.class, started).setup().get();
        WebView web = oauth.findViewById(R.id.oauthFragment_webView);
        // The sign-in URL is fetched with redirects turned off, so the Location header can be
        // handed to the WebViewClient instead of being followed.
        HttpURLConnection page = (HttpURLConnection) new URL(
                UrlRedirector.redirect(shadowOf(web).getLastLoadedUrl())).openConnection();
        page.setInstanceFollowRedirects(false);
        shadowOf(web).getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
        assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());
        // The result is delivered with the same intent the app started, so it matches the app's
        // pending request.
        shadowOf(act).receiveResult(started, Activity.RESULT_OK, shadowOf(oauth).getResultIntent());
        settle();
    }

    /** The page on top of the main panel's stack. */
    public static int top() {
        Object[] top = ParamStack.peek();
        // Each stack entry's first element is the UIEvent that pushed it, and its param1 holds the
        // page id as a decimal string; an empty stack gives 0.
        return top == null ? 0 : Integer.parseInt(((UIEvent) top[0]).param1);
    }

    @SuppressWarnings("unchecked")
    public static <T> T page(int id) {
        return (T) UIEventBus.getInstance().findView(id);
    }

    /** Clicks the view and lets the app act on it. */
    public static void click(View v) throws InterruptedException {
        v.performClick();
        settle();
    }

    /** Lets the bus thread hand its events to the main looper and the looper run them (and animations). */
    public static void settle() throws InterruptedException {
        // Runs twenty rounds of a 5 ms real sleep followed by 50 ms of looper time. The sleep
        // gives the bus thread real time to post its events, and idleFor advances the looper clock
        // so posted and delayed work, including animations, runs.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper until the condition holds; 10 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        StartTest.await(condition);
    }
}
