package com.melbelia.browser;

import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnelin.ismartandroid2.CloudStandIn;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.wxapi.WXPayEntryActivity;
import com.zalnelin.stubs.CloudServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The shop tab, its browser and pay links, the WeChat result screen, the error screen and the help page. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    static CloudServer cloud;
    static String base;

    @BeforeClass
    public static void serve() throws Exception {
        cloud = CloudStandIn.start();
        // Read after start(), which is what sets this property; the value ends in "/" so paths
        // append directly.
        base = System.getProperty("ismart.cloud.url");
    }

    @AfterClass
    public static void stop() {
        CloudStandIn.stop(cloud);
    }

    /** What the web view would hand the app for the link with this text on the served page. */
    static String link(String page, String text) throws Exception {
        String html = new String(new URL(page).openStream().readAllBytes(), "UTF-8");
        // The text goes into the pattern unescaped and must follow the closing quote directly, as
        // in href="item.html">Gateway box<, so it should hold no regex metacharacters.
        Matcher m = Pattern.compile("href=\"([^\"]*)\">" + text + "<").matcher(html);
        // The page itself is the failure message, so a missing link shows what was served.
        assertTrue(html, m.find());
        // Relative hrefs resolve against the page: "item.html" on base + "shop/index.html" gives
        // base + "shop/item.html".
        return new URL(new URL(page), m.group(1)).toString();
    }

    static WebView web(android.app.Activity a) {
        return a.findViewById(R.id.webview);
    }

    static String message(Dialog d) {
        return shadowOf((AlertDialog) d).getMessage().toString();
    }

    @Test
    public void shopTabShowsTheServedShopAndOpensItsLinks() throws Exception {
        MainActivity main = buildActivity(MainActivity.class, new Intent().putExtra("shop_loginName", "newuser")
                .putExtra("shop_loginPwd", "123456")).setup().get();
        String page = shadowOf(web(main)).getLastLoadedUrl();
        assertEquals(base + "shop/index.html", page);
        String item = link(page, "Gateway box");
        // True means the app takes the link instead of the web view; what it starts is expected to
        // be a BrowserActivity loading that same URL.
        assertTrue(shadowOf(web(main)).getWebViewClient().shouldOverrideUrlLoading(web(main), item));
        BrowserActivity browser = buildActivity(BrowserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(item, shadowOf(web(browser)).getLastLoadedUrl());
    }

    @Test
    public void eachPayLinkEndsUnpaidWithTheAppsMessage() throws Exception {
        String page = base + "shop/item.html";
        BrowserActivity browser = buildActivity(BrowserActivity.class, new Intent().putExtra("webview", page)).setup().get();
        WebViewClient client = shadowOf(web(browser)).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web(browser), link(page, "WeChat Pay")));
        Dialog wx = ShadowDialog.getLatestDialog();
        assertEquals(browser.getString(R.string.melbelia_wx_unstalled), message(wx));
        assertTrue(client.shouldOverrideUrlLoading(web(browser), link(page, "Alipay")));
        // The Alipay answer comes later, so this waits for a dialog other than the WeChat one
        // before reading it.
        until(() -> ShadowDialog.getLatestDialog() != wx);
        assertEquals(browser.getString(R.string.melbelia_alip_unstalled), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void weChatResultScreenShowsTheResultItIsHanded() throws Exception {
        // The result reaches the screen only through these intent extras; an error code of -1 must
        // give the melbelia_pay_1 message.
        WXPayEntryActivity result = buildActivity(WXPayEntryActivity.class, new Intent().putExtra("_wxapi_command_type", 5)
                .putExtra("_wxapi_baseresp_errcode", -1).putExtra("_wxapi_payresp_prepayid", "wx1")).setup().get();
        assertEquals(result.getString(R.string.melbelia_pay_1), message(ShadowDialog.getLatestDialog()));
        // The screen closes itself after showing the result, so this polls until it is finishing.
        until(result::isFinishing);
    }

    @Test
    public void failedShopPageOpensTheErrorScreenWhoseRetryReloads() {
        MainActivity main = buildActivity(MainActivity.class, new Intent()).setup().get();
        // A connection error on the shop link must send the user to ErrorActivity instead of a
        // page.
        shadowOf(web(main)).getWebViewClient().onReceivedError(web(main), WebViewClient.ERROR_CONNECT, "refused", UtilData.SHOP_LINK);
        ErrorActivity error = buildActivity(ErrorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Retry must open a browser on the same shop link.
        error.findViewById(R.id.btnRefresh).performClick();
        BrowserActivity browser = buildActivity(BrowserActivity.class, shadowOf(error).getNextStartedActivity()).setup().get();
        assertEquals(UtilData.SHOP_LINK, shadowOf(web(browser)).getLastLoadedUrl());
    }

    @Test
    public void helpPageOpensAndItsBackLinkClosesIt() throws Exception {
        HelpActivity help = buildActivity(HelpActivity.class).setup().get();
        String page = shadowOf(web(help)).getLastLoadedUrl();
        assertEquals(base, page);
        assertTrue(shadowOf(web(help)).getWebViewClient().shouldOverrideUrlLoading(web(help), link(page, "Back")));
        // Checked at once, with no waiting, so the back link must finish the screen synchronously.
        assertTrue(help.isFinishing());
    }
}
