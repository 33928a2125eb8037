/*
 * Drives the place picker and the multi-choice list through Robolectric and reads back what each
 * screen hands back as its result. place starts the picker with a saved place string, choose
 * (shared with the community join tests) picks a row, and result idles the main looper before it
 * asserts RESULT_OK and reads the "extra_data" string. The scrolling test passes forty choices
 * with two preset keys and checks one more box. It then scrolls far down and back, so recycled row
 * views must keep their checked state.
 */
package com.evnotra.freezing.ui.bbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.R;
import com.evnotra.freezing.entity.PoSortChoice;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static com.evnotra.freezing.ui.bbs.CommunityJoinActivityTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the sign-up editors rest on: a restored place, a changed place, checked choices in a long list. */
public class SignUpEditorsTest extends AppTestBase {

    @Test
    public void restoredPlaceComesBackUnchanged() {
        // The restored value has four hyphen-separated levels; pressing back with nothing changed
        // must return exactly that string.
        PlaceActivity place = place("广东省-广州市-天河区-石牌街道");
        place.findViewById(R.id.btn_back).performClick();
        assertEquals("广东省-广州市-天河区-石牌街道", result(place));
    }

    @Test
    public void changedCountyClearsVillageUntilOneIsPicked() {
        PlaceActivity place = place("广东省-广州市-天河区-石牌街道");
        // Picking another county row empties the village, so the place is now unfinished and
        // leaving it raises the prompt.
        choose(place, R.id.tvCounty, 1);
        assertEquals("", ((TextView) place.findViewById(R.id.tvVillage)).getText().toString());

        place.findViewById(R.id.btn_back).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没有填写完成, 是否返回?", shadowOf(prompt).getMessage().toString());
        // The negative button keeps the editor open; the idle lets the click's queued work run
        // before isFinishing is checked.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(place.isFinishing());

        choose(place, R.id.tvVillage, 1);
        place.findViewById(R.id.btn_back).performClick();
        assertEquals("广东省-广州市-越秀区-农林街道", result(place));
    }

    @Test
    public void checkedChoicesSurviveScrolling() {
        ArrayList<PoSortChoice> choices = new ArrayList<>();
        // Forty rows is far more than the screen holds, so scrolling has to reuse row views.
        for (int i = 0; i < 40; i++) {
            PoSortChoice choice = new PoSortChoice();
            choice.k = "k" + i;
            choice.v = "选项" + i;
            choices.add(choice);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMutilChoicesActivity.class)
                .putExtra("extra_data", choices).putExtra("extra_data_2", "k3, k39");
        ActivityMutilChoicesActivity multi = (ActivityMutilChoicesActivity) start(intent);
        ListView list = multi.findViewById(R.id.choosegroup_listview);
        list.getChildAt(0).findViewById(R.id.activity_checkbox_name).performClick();

        scroll(list, 40);
        // Past row 20 means the checked rows have left the screen and their views were reused.
        assertTrue(list.getFirstVisiblePosition() > 20);
        scroll(list, -40);
        multi.onBackPressed();
        assertEquals("k0,k3,k39", result(multi));
    }

    private static PlaceActivity place(String restored) {
        return (PlaceActivity) start(new Intent(RuntimeEnvironment.getApplication(), PlaceActivity.class).putExtra("extra_data", restored));
    }

    /** Scrolls by a finger's steps, so rows leaving the screen are reused for the rows coming in. */
    private static void scroll(ListView list, int steps) {
        // Each step moves 60 pixels in the direction of the sign of steps, so 40 steps move 2400
        // pixels.
        for (int i = 0; i < Math.abs(steps); i++) {
            list.scrollListBy(steps > 0 ? 60 : -60);
        }
    }

    private static String result(Activity editor) {
        // Idling first lets the setResult and finish queued by the click run before the result is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return shadowOf(editor).getResultIntent().getStringExtra("extra_data");
    }
}
