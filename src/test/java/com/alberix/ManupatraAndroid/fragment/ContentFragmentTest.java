/*
 * Checks that the About us, Contact us and Help pages open over the login screen, hide the action
 * bar while shown, and give it back on a back press without finishing the activity. The test
 * builds one login activity and reuses it for all three pages, so each page must be closed with
 * back before the next is opened. Both helpers drain the main looper, so fragment changes started
 * by a click or by back have run before the next check.
 */
package com.alberix.ManupatraAndroid.fragment;

import android.os.Looper;
import android.widget.TextView;

import com.alberix.ManupatraAndroid.Activity.LoginActivity;
import com.alberix.ManupatraAndroid.R;
import com.alberix.ManupatraAndroid.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About us, Contact us and Help pages over the login screen (job 4). */
@RunWith(RobolectricTestRunner.class)
public class ContentFragmentTest {

    /**
     * Idles first so the transaction started by the previous click has been applied; returns null
     * when no content page is attached, which is how a closed page is told apart from an open one.
     */
    private static String title(LoginActivity login) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = login.findViewById(R.id.tv_content_title);
        return title == null ? null : title.getText().toString();
    }

    private static void back(LoginActivity login) {
        login.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachPageShowsOverTheLoginScreenWithoutTheActionBarUntilBack() {
        TestSupport.BACKEND.apiUrl(); // the stand-ins are up and pointed at before the screen starts
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.getSupportActionBar().isShowing());

        login.findViewById(R.id.ll_btn_aboutus).performClick();
        assertEquals("About us", title(login));
        assertEquals(login.getString(R.string.about_us_text),
                ((TextView) login.findViewById(R.id.tv_content_text)).getText().toString());
        assertFalse(login.getSupportActionBar().isShowing());

        // After back the heading view is gone, so title returns null, and the action bar is shown
        // again.
        back(login);
        assertNull(title(login));
        assertTrue(login.getSupportActionBar().isShowing());
        // Back must pop only the page, not finish the login screen underneath it.
        assertFalse(login.isFinishing());

        login.findViewById(R.id.ll_btn_contactus).performClick();
        assertEquals("Contact us", title(login));
        back(login);

        // Help is reached from the options menu rather than a button, but it must behave the same
        // way: the bar hides while it shows and returns after back.
        shadowOf(login).clickMenuItem(R.id.help);
        assertEquals("Help", title(login));
        assertFalse(login.getSupportActionBar().isShowing());
        back(login);
        assertTrue(login.getSupportActionBar().isShowing());
    }
}
