/*
 * Composes new threads end to end and checks that each lands in the right board under the right
 * post type. Each test logs in, fakes the phone's media store with album and opens the send screen
 * with compose, which waits until the screen has asked whether this user may post images. Images
 * come in through pick, and the camera is answered by camera. Publishing goes through the
 * post-type or board chooser and sometimes the captcha, and ends on the new thread's detail
 * screen. listed then queries the stub server's list for that board and type. ALBUM_CURSORS is
 * static state that every album call resets.
 */
package com.evnotra.freezing.ui.bbs;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.CommunityPoTheme;
import com.evnotra.freezing.http.ApiUrls;
import com.evnotra.freezing.http.HttpHelper;
import com.evnotra.freezing.ui.imageselector.ImageQuery;
import com.evnotra.freezing.ui.other.CommonActivity;
import com.evnotra.freezing.ui.webview.WebViewFragment;
import com.evnotra.freezing.util.ImageUtils;
import com.evnotra.freezing.util.PreferenceManager;
import com.evnotra.freezing.widget.ImageSelectView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * New posts from the send screen through the board and post-type choosers to the new thread.
 * Legacy graphics: the upload decodes and re-encodes the picked files, which native graphics
 * can't do on this JVM without opening java.io.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SendPostTest extends AppTestBase {

    /** The send screen asks the server first whether its user may post images. */
    @Before
    public void firstGetLimit() {
        // Setting the flag before each test makes the send screen query the server, and it gives
        // type's wait something to clear.
        PreferenceManager.getInstance().setFirstGetLimit(true);
    }

    @Test
    public void postWithAlbumAndCameraImagesOpensTheNewThread() throws Exception {
        logIn("xiaoyu");
        // The fake media store is registered before the send screen opens, so the album picker
        // finds this one image.
        album(1);
        CommunitySendPostNewActivity send = compose(2476, "第一次促排的经验和心得", "每天按时打针,心态放平");
        ImageSelectView images = pick(send, 1);
        // The first cursor queried serves the album's folder list, and it must be closed by the
        // time the pick returns.
        assertTrue(ALBUM_CURSORS.get(0).isClosed()); // the album's folder list
        // Tile 1 counted from the end is the camera tile, and camera answers the capture intent it
        // fires.
        tile(images, 1).performClick();
        camera(send);
        // Two images: one from the album and the photo the fake camera wrote.
        assertEquals(2, images.getThumbIdsCount());

        send.findViewById(R.id.btn_title_right).performClick();
        CommunityChoosePostTypeActivity chooser = (CommunityChoosePostTypeActivity) next(send);
        ListView types = chooser.findViewById(R.id.gvType);
        waitFor(() -> types.getAdapter().getCount() == 4);
        // Position 1 picks the second post type, and listed later looks for the thread under
        // typeid 2.
        types.performItemClick(null, 1, 1);
        chooser.findViewById(R.id.btn_title_right).performClick();
        Activity detail = next(chooser);
        // Opening the detail screen must finish both the send screen and the chooser.
        assertTrue(send.isFinishing() && chooser.isFinishing());

        ListView floors = detail.findViewById(R.id.lv_post_list);
        waitFor(() -> floors.getAdapter().getCount() > 0);
        View first = floors.getAdapter().getView(0, null, floors);
        assertEquals("第一次促排的经验和心得", ((TextView) first.findViewById(R.id.tv_subject)).getText().toString());
        int tid = detail.getIntent().getIntExtra("tid", 0);
        assertTrue(listed(2476, 2, tid));
        // ll_content holds the body and the two images, so it has three children.
        assertEquals(3, ((ViewGroup) first.findViewById(R.id.ll_content)).getChildCount()); // 正文和两张图
    }

    /** A web page's post link opens the send screen without a board: the board chooser, then the captcha. */
    @Test
    public void boardChooserPublishesAfterTheCaptcha() throws Exception {
        logIn("haoyunlai");
        Activity page = start(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("clas", WebViewFragment.class).putExtra("url", "https://source.prod.example/fkzr/help.html"));
        WebView web = page.findViewById(R.id.webview);
        // The postThread link carries no board, so the send screen it opens must go through the
        // board chooser before publishing.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fkzr://{\"type\":\"postThread\"}");
        CommunitySendPostNewActivity send = (CommunitySendPostNewActivity) next(page);
        type(send, "请问孕吐严重怎么办啊各位", "吃不下东西");
        send.findViewById(R.id.btn_title_right).performClick();
        CommunityChooseBoardActivity chooser = (CommunityChooseBoardActivity) next(send);
        ListView boards = chooser.findViewById(R.id.lvBoard);
        // One header plus seven boards makes eight in the header-aware adapter, so position 1 is
        // the first board.
        waitFor(() -> boards.getHeaderViewsCount() == 1 && boards.getAdapter().getCount() == 8);
        assertEquals("我的收藏", ((TextView) boards.getAdapter().getView(1, null, boards).findViewById(R.id.tv_title)).getText().toString());
        ListView types = chooser.findViewById(R.id.lv_post_type);
        // Position 0 is the recommended header, so tapping it must keep the post-type list hidden.
        boards.performItemClick(null, 0, 0); // 推荐头部: 不是版块
        assertEquals(View.GONE, types.getVisibility());

        boards.performItemClick(null, 4, 4); // 孕期社区(2147)
        waitFor(() -> types.getAdapter().getCount() == 2);
        // 换到备孕交流(2200)而取不到它的分类: 孕期社区的分类不再列出
        ConnectivityManager connectivity = (ConnectivityManager) chooser.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the request for this board's post types fail, and the list
        // must then be empty rather than keep the previous board's two types.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        boards.performItemClick(null, 3, 3);
        waitFor(() -> ShadowToast.showedToast("服务器出错或无法连接到网络"));
        assertEquals(0, types.getAdapter().getCount());
        // The network comes back before board 2147 is picked again, so its two types load once
        // more.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        boards.performItemClick(null, 4, 4);
        waitFor(() -> types.getAdapter().getCount() == 2);
        types.performItemClick(null, 1, 1);
        chooser.findViewById(R.id.btn_title_right).performClick();
        // The chosen account must pass the captcha, and answerCaptcha completes it before the
        // thread is published.
        answerCaptcha(chooser);
        Activity detail = next(chooser);
        assertTrue(send.isFinishing() && chooser.isFinishing());
        // The thread must be listed under board 2147 and typeid 22, the type chosen at position 1.
        assertTrue(listed(2147, 22, detail.getIntent().getIntExtra("tid", 0)));
    }

    @Test
    public void boardWithoutPostTypesPublishesDirectly() throws Exception {
        logIn("banzhu");
        // Board 1 has no post types, so the chooser only shows a tip and the thread is listed
        // under typeid 0.
        CommunitySendPostNewActivity send = compose(1, "备孕专区的新人报到帖子", "大家好");
        send.findViewById(R.id.btn_title_right).performClick();
        CommunityChoosePostTypeActivity chooser = (CommunityChoosePostTypeActivity) next(send);
        TextView tips = chooser.findViewById(R.id.tvTips);
        waitFor(() -> "帖子保存成功，请直接点击发表".equals(tips.getText().toString()));
        chooser.findViewById(R.id.btn_title_right).performClick();
        Activity detail = next(chooser);
        assertTrue(listed(1, 0, detail.getIntent().getIntExtra("tid", 0)));
    }

    /** The title counter warns out of 7–45; a post without body goes nowhere. */
    @Test
    public void titleCounterWarnsAndEmptyBodyIsRefused() throws Exception {
        logIn("xiaoyu");
        CommunitySendPostNewActivity send = compose(2476, "短标题", "");
        TextView counter = send.findViewById(R.id.tv_post_title_count);
        // The three-character title gives "(3/45)". Because 3 is below 7, the span over the count,
        // characters 1 to 2, must carry the warning colour.
        assertEquals("(3/45)", counter.getText().toString());
        assertEquals(Color.parseColor("#FF668C"), ((Spanned) counter.getText()).getSpans(1, 2, ForegroundColorSpan.class)[0].getForegroundColor());
        send.findViewById(R.id.btn_title_right).performClick();
        // With an empty body, publishing gives a toast and starts no activity.
        assertEquals("请填写完整信息!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(send).getNextStartedActivity());
    }

    /** Five images at most: the album and camera tiles go; deleting one in the browser brings them back. */
    @Test
    public void imageLimitAndDeleteInTheBrowser() throws Exception {
        logIn("xiaoyu");
        // Seven images are offered, but the panel keeps five.
        album(7);
        CommunitySendPostNewActivity send = compose(2476, "七张图片只能发五张吗", "试试");
        ImageSelectView images = pick(send, 7);
        GridView grid = images.findViewById(R.id.brainheroall);
        // With five images chosen, the grid shows just the five thumbnails and no album or camera
        // tile.
        assertEquals(5, images.getThumbIdsCount());
        assertEquals(5, grid.getAdapter().getCount());

        // Counting 5 from the end of a five-cell grid gives position 0, the first thumbnail.
        tile(images, 5).performClick();
        // 系统跨进程传递 Intent: 浏览页拿到的是图片列表的副本
        Activity browser = start(shadowOf(send).getNextStartedActivity());
        // The browser's right button removes the shown image and finishes, and give returns the
        // shortened list to the send screen.
        browser.findViewById(R.id.btn_title_right).performClick();
        give(send, browser);
        assertEquals(4, images.getThumbIdsCount());
        // Four thumbnails plus the album and camera tiles that come back make six cells.
        assertEquals(6, grid.getAdapter().getCount());
    }

    /**
     * haoyunlai must pass the captcha and may not post images, but the phone still has the setting
     * of an earlier account: cancelling the captcha sends nothing, a lost network fails the upload,
     * and the server's refusal (2061) is shown and refreshes the setting.
     */
    @Test
    public void captchaCancelUploadFailureAndImageRefusal() throws Exception {
        logIn("haoyunlai");
        // With the first-query flag off, the screen does not ask the server, so the stored
        // permission from an earlier account stays in force.
        PreferenceManager.getInstance().setFirstGetLimit(false);
        PreferenceManager.getInstance().setPostImageLimit(true);
        // The picked file's path is kept so the test can corrupt the image and restore it later.
        Path picked = Paths.get(album(1).get(0));
        CommunitySendPostNewActivity send = compose(2476, "分享一张我的促排记录表", "见图");
        ImageSelectView images = pick(send, 1);
        send.findViewById(R.id.btn_title_right).performClick();
        CommunityChoosePostTypeActivity chooser = (CommunityChoosePostTypeActivity) next(send);
        waitFor(() -> ((ListView) chooser.findViewById(R.id.gvType)).getAdapter().getCount() == 4);
        Button publish = chooser.findViewById(R.id.btn_title_right);

        publish.performClick();
        // Cancelling the captcha dialog and idling the looper must remove the Validation fragment
        // while the chooser stays open.
        captcha(chooser).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(chooser.getSupportFragmentManager().findFragmentByTag("Validation"));
        assertFalse(chooser.isFinishing());

        ConnectivityManager connectivity = (ConnectivityManager) chooser.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        publish.performClick();
        // captcha is called before the network is cut, so the cut affects only the image upload
        // that follows the answer.
        captcha(chooser);
        network.setActiveNetworkInfo(null);
        answerCaptcha(chooser);
        waitFor(() -> ShadowToast.showedToast("发送图片失败,请检查网络"));
        // After the failure the progress dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the picked photo no longer decodes: the upload fails, as offline
        network.setActiveNetworkInfo(online);
        byte[] photo = Files.readAllBytes(picked);
        Files.write(picked, "not an image".getBytes());
        // Turning invalid image data off makes the file's text bytes fail to decode. The reset
        // toast list keeps the earlier, identical toast from satisfying the next wait.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ShadowToast.reset();
        publish.performClick();
        answerCaptcha(chooser);
        waitFor(() -> ShadowToast.showedToast("发送图片失败,请检查网络"));
        // The original bytes are restored so the last attempt uploads a real image.
        Files.write(picked, photo);

        publish.performClick();
        answerCaptcha(chooser);
        // The server's refusal both shows its message and clears the stored permission, and the
        // wait covers both results.
        waitFor(() -> "新手上路暂不能发图片".equals(ShadowToast.getTextOfLatestToast()) && !PreferenceManager.getInstance().isPostImageLimit());
        assertFalse(chooser.isFinishing());
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    /** The thread shows in the board's list of that post type. */
    private static boolean listed(int fid, int typeid, int tid) {
        // The match requires the comma after the number, so tid 10 cannot match a listed 101.
        return HttpHelper.createClient(RuntimeEnvironment.getApplication())
                .doGet(ApiUrls.threadListUrl + "fid=" + fid + "&typeid=" + typeid, null).contains("\"tid\":" + tid + ",");
    }

    /** The send screen of a board, as the board's list starts it, with title and body typed. */
    private static CommunitySendPostNewActivity compose(int fid, String title, String body) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunitySendPostNewActivity.class)
                .putExtra("extra_data_2", new CommunityPoTheme(fid, ""));
        CommunitySendPostNewActivity send = (CommunitySendPostNewActivity) start(intent);
        type(send, title, body);
        return send;
    }

    /** Types title and body once the screen has asked whether this user may post images. */
    private static void type(CommunitySendPostNewActivity send, String title, String body) {
        // The wait ends once the screen has cleared the flag set in the @Before method, meaning
        // its permission query has answered.
        waitFor(() -> !PreferenceManager.getInstance().isFirstGetLimit());
        ((EditText) send.findViewById(R.id.send_post_et_post_title)).setText(title);
        ((EditText) send.findViewById(R.id.send_post_et_post_content)).setText(body);
    }

    /** Opens the image panel, taps the album tile and picks the first images there. */
    static ImageSelectView pick(Activity send, int count) {
        ImageSelectView images = send.findViewById(R.id.img_select);
        // btn_select_img opens the image panel, and the album tile sits second from the end of its
        // grid.
        send.findViewById(R.id.btn_select_img).performClick();
        tile(images, 2).performClick();
        Activity album = next(send);
        GridView all = album.findViewById(R.id.gv_images);
        // The first count cells of the album grid are tapped; with seven taps, the send screen
        // still keeps only five.
        for (int i = 0; i < count; i++) all.performItemClick(null, i, i);
        album.findViewById(R.id.btn_done).performClick();
        // give hands the album's result back to the send screen before the panel is returned.
        give(send, album);
        return images;
    }

    /** The photo of a grid cell, counted from the end: 1 is the camera tile, 2 the album tile. */
    private static View tile(ImageSelectView images, int fromEnd) {
        GridView grid = images.findViewById(R.id.brainheroall);
        // For example, with one image the grid has three cells: fromEnd 1 gives position 2, the
        // camera tile, and fromEnd 2 gives position 1, the album tile.
        int position = grid.getAdapter().getCount() - fromEnd;
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.community_sendpost_photo_item_1);
    }

    /**
     * Every cursor the fake provider returns is kept here, so tests can check that it was closed.
     */
    private static final List<Cursor> ALBUM_CURSORS = new ArrayList<>();

    /** The phone's media store holds these PNG images (their paths); files scanned or saved into it are added. */
    static List<String> album(int count) throws Exception {
        ALBUM_CURSORS.clear();
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each image gets a red value of 30 times its index, so the files differ. Seven images
            // reach a red value of 180, which is still within 255.
            paths.add(png(new File(dir, "IMG_" + i + ".png"), Color.rgb(30 * i, 120, 200)).getPath());
        }
        ContentProvider media = new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(ImageQuery.PROJECTION);
                ALBUM_CURSORS.add(rows);
                for (int i = 0; i < paths.size(); i++) {
                    // A URI ending in "media" returns every row. Any other URI returns only the
                    // row whose index matches the URI's id, so an id of 3 yields the fourth path.
                    if ("media".equals(uri.getLastPathSegment()) || ContentUris.parseId(uri) == i) rows.addRow(new Object[]{i, 0, paths.get(i), "Camera", "1"});
                }
                return rows;
            }
            @Override public Bundle call(String method, String path, Bundle extras) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, path);
                Bundle out = new Bundle();
                // call treats its path argument as a newly scanned file: it inserts it and returns
                // the new image's URI under EXTRA_STREAM.
                out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
                return out;
            }
            @Override public Uri insert(Uri uri, ContentValues values) {
                paths.add(values.getAsString(MediaStore.Images.ImageColumns.DATA));
                // The new id is the path's index in the list, so a later query by that id finds
                // the row.
                return ContentUris.withAppendedId(uri, paths.size() - 1);
            }
            @Override public String getType(Uri uri) { return "image/png"; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        // The provider is registered under MediaStore's authority, so this test's media-store
        // queries, inserts and calls all go to it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        return paths;
    }

    private static File png(File file, int color) throws Exception {
        // Each file is a 16×16 bitmap filled with one colour. PNG is lossless, so the quality
        // argument does not change the output.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The camera app writes its photo where the request asks, and answers OK. */
    private static void camera(Activity activity) throws Exception {
        Intent shot = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The photo goes to the file behind the EXTRA_OUTPUT URI, and the empty result Intent
        // relies on that file being there.
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(ImageUtils.getFilePathFromUri(activity, output)), Color.MAGENTA);
        shadowOf(activity).receiveResult(shot, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picker or editor has finished: its result goes back as the system would deliver it. */
    static void give(Activity to, Activity from) {
        // Idling first runs any queued finish and setResult, so the assert and the result read
        // below see their final state. Idling afterwards runs the receiving screen's result
        // handling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
