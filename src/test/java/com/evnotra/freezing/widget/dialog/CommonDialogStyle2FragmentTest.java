/*
 * Shows the second common dialog style on a plain host and checks its texts, its image parts, and
 * how its buttons and exit control close it. The button test builds a fresh dialog for each button
 * and records what the click listener reports. The picture test sets an image name, a head image
 * and the exit button, then checks which views are shown or gone. The show helper is shared with
 * the date picker test in the same package.
 */
package com.evnotra.freezing.widget.dialog;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.R;
import com.evnotra.freezing.util.PicUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommonDialogStyle2FragmentTest extends AppTestBase {

    /** The left button reports true, the right one false; each closes the dialog. */
    @Test
    public void buttonsCloseAndReportWhichWasTapped() {
        // A new dialog is built for each button, since the click under test removes the dialog.
        for (int button : new int[]{R.id.tv_left, R.id.tv_right}) {
            CommonDialogStyle2Fragment dialog = new CommonDialogStyle2Fragment().setTitle("提示").setMessage("确定要退出吗?")
                    .setLeftButtonText("再想想").setRightButtonText("退出");
            // Boxed, so an unset value stays null and a missing callback fails the comparison
            // below.
            Boolean[] left = new Boolean[1];
            dialog.setOnDialogButtonClickListener((d, isLeftBtn) -> left[0] = isLeftBtn);
            show(dialog, "style2");
            assertEquals("确定要退出吗?", text(dialog, R.id.tv_content));
            assertEquals("再想想", text(dialog, R.id.tv_left));
            // Without setShowExitBtn, the exit button stays gone.
            assertEquals(View.GONE, dialog.getView().findViewById(R.id.ib_exit).getVisibility());

            dialog.getView().findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // isLeftBtn must be true only for tv_left.
            assertEquals(button == R.id.tv_left, left[0]);
            assertFalse(dialog.isAdded());
        }
    }

    /** The picture set by address is shown and loaded; with no left text only the right button stays. */
    @Test
    public void pictureHeadAndExitButton() {
        // An empty title and an empty left text hide tv_title and tv_left, and a null head address
        // still leaves civ_head visible.
        CommonDialogStyle2Fragment dialog = new CommonDialogStyle2Fragment().setTitle("").setDialogImg("event_105")
                .setHeadImgUrl(null, R.drawable.community_zhanweitu).setShowExitBtn(true).setLeftButtonText("");
        show(dialog, "style2");
        ImageView picture = dialog.getView().findViewById(R.id.dialog_pic);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // The loader keys a load by address and view size.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(new ImageViewAware(picture)).startsWith(PicUtils.getPicUrl("event_105") + "_"));
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.civ_head).getVisibility());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.tv_left).getVisibility());

        dialog.getView().findViewById(R.id.ib_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    private static String text(CommonDialogStyle2Fragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    /** Shows the dialog over a plain host screen. */
    static void show(DialogFragment dialog, String tag) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog.show(host.getSupportFragmentManager(), tag);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
