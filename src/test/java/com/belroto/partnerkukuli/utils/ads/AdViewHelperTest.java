/*
 * Saves a refresh time of 1 for ad unit unit-1 in local storage and builds an AdViewHelper for
 * that unit. It then checks that expiry counts only time between start or resume and pause.
 */
package com.belroto.partnerkukuli.utils.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.adapters.ListFragmentVideoListAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdViewHelperTest {

    @Test
    public void anAdExpiresAfterItsRefreshTimeOfShownTimeOnly() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((PartnerApplication) activity.getApplicationContext()).getLocalStorage().save("unit-1-refreshTime", 1);
        AdViewHelper helper = new AdViewHelper(new RelativeLayout(activity), new ProgressBar(activity), new RelativeLayout(activity), activity,
                AdGoogleLoader.ListenerType.HOMEPAGE, AdGoogleLoader.Size.MEDIUM_RECTANGLE, "unit-1", "", "", 2, "row", new AdView(activity),
                (ListFragmentVideoListAdapter.Listener) null);

        helper.startAd();
        // Right after start no shown time has passed.
        assertFalse(helper.isExpired());
        // time off screen does not count
        helper.pauseAd();
        Thread.sleep(1100);
        // 1100 ms while paused still leaves the ad unexpired.
        assertFalse(helper.isExpired());
        helper.resumeAd();
        Thread.sleep(1100);
        // After resuming, 1100 ms of shown time makes the ad expired.
        assertTrue(helper.isExpired());
    }
}
