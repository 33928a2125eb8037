package com.evnotra.freezing.ui.other;

import android.content.Intent;
import android.graphics.PointF;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QRreadActivityTest extends AppTestBase {

    /** Job 9: a link the reader view reads opens as a page and the scanner closes; its back button closes it too. */
    @Test
    public void readLinkOpensPage() {
        Intent scan = new Intent(RuntimeEnvironment.getApplication(), QRreadActivity.class);
        QRreadActivity reader = (QRreadActivity) start(scan);
        String link = "https://source.prod.example/fkzr/help.html";
        reader.onQRCodeRead(link, new PointF[0]);

        Intent page = shadowOf(reader).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(link, page.getStringExtra("url"));
        assertTrue(reader.isFinishing());

        QRreadActivity other = (QRreadActivity) start(scan);
        other.findViewById(R.id.btn_back).performClick();
        assertTrue(other.isFinishing());
    }
}
