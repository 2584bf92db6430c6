/*
 * Hosts the OAuth login screen for one platform. lunch starts this activity for a result, putting
 * the platform ordinal and a comeFrom value in the intent. On first creation onCreate reads those
 * extras back and adds an OauthFragment to the simple_fragment container. The fragment ends the
 * activity with RESULT_OK when login succeeds; the home item ends it without setting a result.
 */
package com.melnolin.library.weibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.melnolin.R;
import com.melnolin.library.weibo.sina.Weibo.OauthPlatform;
import com.melnolin.library.weibo.sina.sso.SsoHandler;

public class OauthActivity extends FragmentActivity {

    private static final String TAG = OauthActivity.class.getSimpleName();

    public static final int REQUEST_CODE_OAUTHLOGIN = 52001200;

    private SsoHandler mSsoHandler;

    // 提交授权界面的Fragment到activity中
    private void commitOauthFragment(OauthPlatform platform, int comeFrom) {
        FragmentManager f = getSupportFragmentManager();
        OauthFragment quizListFragment = OauthFragment.getInstance(platform, comeFrom);
        // Uses add rather than replace, so each call stacks another fragment; onCreate reaches
        // this only when savedInstanceState is null, which keeps a recreated activity from adding
        // a second copy on top of the one the FragmentManager restores.
        f.beginTransaction()
                .add(R.id.simple_fragment, quizListFragment)
                .commit();
    }

    /**
     * 获得从上一个界面传过来的数据
     */
    private void getIntentData()
    {
        int platformInt = getIntent().getIntExtra(OauthFragment.EXTRA_OAUTHPLATFORM, -1);
        int comeFrom = getIntent().getIntExtra(OauthFragment.EXTRA_OAUTHCOMEFROM, -1);
        // -1 is the default when the extra is missing; in that case no fragment is added and the
        // container stays empty. A missing comeFrom passes through as -1.
        if(platformInt != -1)
            commitOauthFragment(OauthPlatform.values()[platformInt], comeFrom);
    }

    /**
     * platformInt must be a valid OauthPlatform ordinal, or values()[platformInt] throws
     * ArrayIndexOutOfBoundsException before anything starts. The request code comes from that
     * platform, so the caller's onActivityResult can tell which platform's login returned.
     */
    public static void lunch(Activity c, int platformInt, int comeFrom) {
        Intent i = new Intent(c, OauthActivity.class);
        i.putExtra(OauthFragment.EXTRA_OAUTHPLATFORM, platformInt);
        i.putExtra(OauthFragment.EXTRA_OAUTHCOMEFROM, comeFrom);
		c.startActivityForResult(i, OauthPlatform.values()[platformInt].getRequestCode());
    }

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_framelayout);

        if (savedInstanceState == null)
            getIntentData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Finishing here without setResult leaves the default RESULT_CANCELED for the caller.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
