/*
 * Opens the in-app web page screen through CommonActivity.startUrl and drives Robolectric's
 * ShadowWebView by hand, calling the page's WebViewClient, WebChromeClient and JavaScript bridge
 * as the browser engine would. The tests cover title and progress, saving an image on long press,
 * the back button against page history, the share menu fed by the bridge, image upload through the
 * picker, recreation, and how certificate errors, tel: links and failed sub-resources are handled.
 * Many checks poll with waitFor because the screen applies its changes on the main looper rather
 * than inside the callback.
 */
package com.evnotra.freezing.ui.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.ShareContent;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.ui.other.CommonActivity;
import com.evnotra.freezing.widget.webview.CustomWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewFragmentTest extends AppTestBase {

    /**
     * Every test loads this address, and it is also what the browser, copy and refresh entries
     * must act on.
     */
    private static final String PAGE = "https://source.prod.example/fkzr/help.html";

    /** A screen opens the page as the app's screens do. */
    private static CommonActivity open(String url) {
        // A plain activity acts as the caller, so the intent that startUrl builds is taken from
        // its shadow and turned into the CommonActivity under test.
        Activity caller = Robolectric.setupActivity(Activity.class);
        CommonActivity.startUrl(caller, url);
        return (CommonActivity) next(caller);
    }

    /** Job 8: title, progress wheel, long press saves the image back goes through the history and then closes. */
    @Test
    public void pageTitleProgressSaveImageAndBack() {
        CommonActivity host = open(PAGE);
        CustomWebView web = host.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        // Shows that startUrl passed the address through and that the page loaded it on creation.
        assertEquals(PAGE, page.getLastLoadedUrl());
        page.getWebChromeClient().onReceivedTitle(web, "使用帮助");
        assertEquals("使用帮助", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
        // The progress wheel shows between onPageStarted and onPageFinished, and each change is
        // awaited rather than asserted right after the callback.
        page.getWebViewClient().onPageStarted(web, PAGE, null);
        waitFor(() -> host.findViewById(R.id.pw).getVisibility() == View.VISIBLE);
        page.getWebViewClient().onPageFinished(web, PAGE);
        waitFor(() -> host.findViewById(R.id.pw).getVisibility() == View.GONE);

        // The hit test result tells the long-press handler that an image was pressed and which
        // address to save. The positive button of the dialog it opens starts the save.
        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://image.prod.example/ad/setting_banner.png"));
        page.getOnLongClickListener().onLongClick(web);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file in the public pictures folder shows that the save wrote once. This
        // holds only if the folder starts empty in the test run.
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);

        // While history is available, back only steps the page back and the screen stays open.
        // Once history is empty, the same button finishes the screen.
        page.setCanGoBack(true);
        host.findViewById(R.id.btn_back).performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(host.isFinishing());
        page.setCanGoBack(false);
        host.findViewById(R.id.btn_back).performClick();
        assertTrue(host.isFinishing());
    }

    /** A page without a button code (its script hands the bridge the default share data) shows the menu with all four entries, and each acts; code "0000" hides it. A closed page hears no more events. */
    @Test
    public void shareDataSetsMenuAndEachEntryActs() {
        // A first screen is opened and fully destroyed before the one under test, so any reaction
        // it still made would show up as extra starts, reloads or dialogs below.
        Activity closed = open(PAGE);
        closed.finish();
        waitFor(closed::isDestroyed);
        CommonActivity host = open(PAGE);
        CustomWebView web = host.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        page.getWebViewClient().onPageFinished(web, PAGE);
        // After loading finishes, the screen injects a javascript: URL that calls
        // window.Crazy.getJson. The shadow records it as the last loaded URL, which tells the test
        // the bridge has been asked.
        waitFor(() -> page.getLastLoadedUrl().contains("window.Crazy.getJson"));

        // Calls the bridge as the page's script would, with the default share content, which makes
        // the right-hand menu icon visible.
        web.getJavascriptInterFace().getJson(ShareContent.DEFAULT_EMPTY_SHARECONTENT, true);
        View icon = host.findViewById(R.id.iv_right);
        assertEquals(View.VISIBLE, icon.getVisibility());
        String[] entries = {"分享", "刷新", "复制链接", "在浏览器打开"};
        // Walks the entries backwards: open in browser, copy link, refresh, then share. The menu
        // is opened anew on each pass and must list all four entries every time.
        for (int i = entries.length - 1; i >= 0; i--) {
            icon.performClick();
            ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.lv1);
            assertEquals(4, items.getCount());
            assertEquals(entries[i], items.getItemAtPosition(i));
            // A real WebView keeps the page's address through javascript: loads; the shadow reports the last one.
            ReflectionHelpers.setField(page, "originalUrl", PAGE);
            items.performItemClick(null, i, i);
        }
        // The first start queued by the loop must be ACTION_VIEW carrying the page address, which
        // comes from the open-in-browser entry.
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(PAGE, view.getDataString());
        assertEquals(PAGE, ((ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // Refresh must reload this WebView exactly once.
        assertEquals(1, page.getReloadInvocations());
        // After the bridge is called again, the latest dialog checked is the share sheet,
        // recognised by its title view.
        web.getJavascriptInterFace().getJson(ShareContent.DEFAULT_EMPTY_SHARECONTENT, true);
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("分享到", ((TextView) share.findViewById(R.id.tv_share_title)).getText().toString());

        // A bzWebviewBtn of "0000" hides the icon with INVISIBLE, so it still takes up its place
        // in the title bar.
        web.getJavascriptInterFace().getJson("{\"bzWebviewBtn\":\"0000\"}", true);
        assertEquals(View.INVISIBLE, icon.getVisibility());
    }

    /** uploadImage from the page: the picker, the picked image uploaded to the page's address, and the answer handed to uploadImageCallback. */
    @Test
    public void uploadImageRoundTrip() throws Exception {
        // The upload runs as a logged-in user.
        logIn("banzhu");
        CommonActivity host = open(PAGE);
        CustomWebView web = host.findViewById(R.id.webview);
        // The page asks the bridge to upload to ApiUrls.uploadUrl under "webview". The screen
        // answers by showing the photo source dialog tagged "setTakePhotoDialog".
        web.getJavascriptInterFace().uploadImage(ApiUrls.uploadUrl, "webview");
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("setTakePhotoDialog") != null);
        ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("setTakePhotoDialog")).getView().findViewById(R.id.tv_right).performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Writing a small file to the cache gives the picker result a real file to read.
        File image = new File(host.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 0});
        }
        // Handing the result back to the screen starts the upload. Its answer reaches the page as
        // a javascript:uploadImageCallback(...) load.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:uploadImageCallback("));
        // The expected text holds escaped slashes as they appear in the callback's JSON, and the
        // uploaded image must sit under the webview folder.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("image.prod.example\\/webview\\/"));
    }

    /** A recreated screen (a rotation) keeps its one page. */
    @Test
    public void rotationKeepsOnePage() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        CommonActivity.startUrl(caller, PAGE);
        // setup followed by recreate mimics a rotation. The restored screen must hold a single
        // fragment, not a second one added on top, and still show PAGE.
        CommonActivity rotated = Robolectric.buildActivity(CommonActivity.class, shadowOf(caller).getNextStartedActivity()).setup().recreate().get();
        assertEquals(1, rotated.getSupportFragmentManager().getFragments().size());
        assertEquals(PAGE, shadowOf((WebView) rotated.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** A bad certificate is refused whatever the user taps; a tel: link on a device without a dialer and a failed image leave the page as it is. */
    @Test
    public void badCertificateTelLinkAndFailedImage() {
        CommonActivity host = open(PAGE);
        CustomWebView web = host.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        // proceeded[0] records a call to proceed and proceeded[1] a call to cancel.
        boolean[] proceeded = new boolean[2];
        page.getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override public void proceed() { proceeded[0] = true; }
            @Override public void cancel() { proceeded[1] = true; }
        }, null);
        // Even the positive button of the certificate dialog must end in cancel and never in
        // proceed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(proceeded[0]);
        assertTrue(proceeded[1]);

        // With checkActivities(true), starting an intent that nothing resolves throws, as on a
        // device without a dialer. A result of true shows the tel: link was taken over without a
        // crash.
        shadowOf(host.getApplication()).checkActivities(true);
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008001234"));

        // A dynamic proxy builds a WebResourceRequest whose getUrl is an image address and whose
        // other methods all answer false, so the error reads as a failed sub-resource.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> "getUrl".equals(method.getName()) ? Uri.parse("https://image.prod.example/none.png") : false);
        page.getWebViewClient().onPageStarted(web, PAGE, null);
        page.getWebViewClient().onReceivedError(web, image, new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            @Override public CharSequence getDescription() { return "not found"; }
        });
        page.getWebViewClient().onPageFinished(web, PAGE);
        waitFor(() -> page.getLastLoadedUrl().contains("window.Crazy.getJson"));
        // A failed sub-resource must not bring up the no-network panel, and the injected getJson
        // call shows the page still finished normally.
        assertEquals(View.GONE, host.findViewById(R.id.ll_no_network).getVisibility());
    }
}
