/*
 * Drives the AdMob and Domob banners through the bridge and DomobAdManager, and reads their place
 * from the content view's last child, a RelativeLayout that holds the ad view. Layout is forced at
 * 480 by 800, so positions are fixed numbers: a top banner sits at 0, a bottom one at 800 minus
 * its height, and a hidden one ends at or above 0. The tests also check four more things: showing
 * again reuses the container rather than adding another, pause and resume reach the AdView, a
 * recreated activity gets working banners, and a call without isTop adds nothing.
 */
package cn.daldatix.abysshuntercn.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.daldatix.abysshuntercn.AppTestBase;
import cn.domob.android.ads.DomobAdView;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends AppTestBase {
    private ViewGroup content() {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private RelativeLayout banner() {
        // The banner is taken as the content view's last child, so this relies on its container
        // being added after the game's own views.
        return (RelativeLayout) content().getChildAt(content().getChildCount() - 1);
    }

    private int topMargin() {
        return ((FrameLayout.LayoutParams) banner().getLayoutParams()).topMargin;
    }

    private String showAdmob(boolean show, boolean isTop) {
        return call("showAdmob", "{\"show\":" + show + ",\"isTop\":" + isTop + ",\"id\":\"ca-app-pub-test/1\"}");
    }

    /** The banner's top edge in the content view, once laid out. */
    private int adTop() {
        View content = content();
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 800);
        // The ad's top within the content view is the container's top plus the ad view's top
        // inside the container. For example, a bottom banner 50 high gives 800 − 50 = 750.
        return banner().getTop() + banner().getChildAt(0).getTop();
    }

    @Test
    public void bannerShowsAtTopMovesToBottomHidesAndFollowsPause() {
        int children = content().getChildCount();
        assertEquals("", showAdmob(true, true));
        AdView ad = (AdView) banner().getChildAt(0);
        assertEquals("ca-app-pub-test/1", ad.getAdUnitId());
        assertTrue(ad.isAttachedToWindow());
        assertEquals(0, adTop());
        showAdmob(true, false);
        assertEquals(800 - ad.getHeight(), adTop());
        assertTrue(ad.getHeight() > 0);
        showAdmob(false, false);
        // Hiding moves the banner up out of the content area, so its bottom edge lies at or above
        // 0; the view is not removed.
        assertTrue(adTop() + ad.getHeight() <= 0);
        showAdmob(true, true);
        assertEquals(0, topMargin());
        assertEquals(0, adTop());
        // After a show, hide and show again, only one container has been added over the starting
        // child count.
        assertEquals(children + 1, content().getChildCount());
        controller.pause();
        assertEquals("paused", ad.getState());
        controller.resume();
        assertEquals("resumed", ad.getState());
    }

    @Test
    public void bannersShowAgainInARecreatedActivity() {
        showAdmob(true, true);
        DomobAdManager.getInstance().show("pub-1", "inline-1");
        // recreate yields a new activity instance. The field is replaced so that banner(),
        // content() and idle use the new one.
        activity = controller.recreate().get();
        idle();
        showAdmob(true, true);
        assertTrue(banner().getChildAt(0).isAttachedToWindow());
        DomobAdManager.getInstance().show("pub-1", "inline-1");
        assertTrue(banner().getChildAt(0) instanceof DomobAdView);
        assertTrue(banner().getChildAt(0).isAttachedToWindow());
    }

    @Test
    public void bannerNeedsShowAndIsTop() {
        int children = content().getChildCount();
        assertEquals("", call("showAdmob", "{\"show\":true,\"id\":\"ca-app-pub-test/1\"}"));
        assertEquals(children, content().getChildCount());
        // Without isTop the call still answers an empty string; it only logs "error" under the
        // LogUtils tag.
        assertTrue(ShadowLog.getLogsForTag("LogUtils").stream().anyMatch(l -> l.msg.equals("error")));
    }

    @Test
    public void interstitialShowsOnceAfterLoad() {
        call("loadInterstitialAdmob", "ca-app-pub-test/2");
        callWithListener("showInterstitialAdmob", "", 4);
        callWithListener("showInterstitialAdmob", "", 5);
        assertEquals("[lua listener 4 <- true, lua release listener 4, lua listener 5 <- false, "
                + "lua release listener 5]", lua().toString());
    }

    @Test
    public void domobBannerShowsReturnsAdAndHides() {
        DomobAdManager domob = DomobAdManager.getInstance();
        domob.show("pub-1", "inline-1");
        assertTrue(banner().getChildAt(0) instanceof DomobAdView);
        assertTrue(banner().getChildAt(0).isAttachedToWindow());
        assertEquals(0, topMargin());
        assertTrue(ShadowLog.getLogsForTag("LogUtils").stream().anyMatch(l -> l.msg.equals("onDomobAdReturned")));
        assertEquals(0, adTop());
        int height = banner().getChildAt(0).getHeight();
        assertTrue(height > 0 && height < 800);
        domob.hide();
        assertTrue(adTop() + height <= 0);
        domob.show("pub-1", "inline-1");
        assertEquals(0, topMargin());
    }
}
