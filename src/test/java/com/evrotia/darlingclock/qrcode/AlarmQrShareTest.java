/*
 * Drives the alarm editor's QR share and the scanner import with native graphics, so the QR bitmap
 * the dialog shows holds real pixels that ZXing can read back. The first test opens an alarm group
 * in the editor, taps the QR button, decodes the image to JSON and checks its fields. It then
 * feeds that same text back as a scan result and expects the editor to hold a new list with the
 * same alarm. The second test feeds text that is not an alarm and expects a toast and no editor
 * fragment.
 */
package com.evrotia.darlingclock.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.activity.fragment.AlarmEditListStyleFragment;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.goclockex.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/**
 * QR share: the editor's share button shows a QR code of the alarm; the code read back is the
 * alarm, and the scanner's result opens it in the editor as AlarmMainActivity imports it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmQrShareTest {

    @Test
    public void sharedQrCodeDecodesAndImportsAsTheAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmMainActivity main = Robolectric.buildActivity(AlarmMainActivity.class).setup().get();
        // Gives the tasks posted during activity setup half a second of looper time before the
        // editor opens.
        idle(500);
        AlarmGroupBean group = AlarmBean2.createAlarmGroup(app, AlarmType.WAKEUP);
        AlarmBean2 bean = group.getAlarms().get(0).alarmBean;
        bean.setLabel("Share me");
        bean.setHourOfDay(6);
        bean.setMinute(45);
        // Opens the editor for the group, which has not been added to the cache; the fragment is
        // then found under the tag edit.
        main.showEditPage(true, group, 12, "");
        idle(500);
        AlarmEditListStyleFragment editor =
                (AlarmEditListStyleFragment) main.getSupportFragmentManager().findFragmentByTag("edit");
        Tap.on(editor.getView().findViewById(R.id.edit_qr_button));
        idle(500);

        // getLatestDialog returns the most recently created dialog, here the one the QR button
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the share dialog shows", dialog);
        ImageView qr = (ImageView) dialog.findViewById(R.id.image_qr);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // Copies every pixel row by row, with the stride equal to the width, into the ARGB array
        // that RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE tells the reader the bitmap holds only the code, unrotated, which suits an
        // image drawn straight by the app.
        String text = new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, (Object) Boolean.TRUE)).getText();
        JSONObject json = new JSONObject(text);
        // The payload carries a qr_entrance field of 2 next to the group data that fromJson reads.
        assertEquals(2, json.getInt("qr_entrance"));
        AlarmBean2 decoded = AlarmGroupBean.fromJson(json).getAlarms().get(0).alarmBean;
        assertEquals("Share me", decoded.getLabel());
        assertEquals(6, decoded.getHourOfDay());
        assertEquals(45, decoded.getMinute());
        Tap.on(dialog.findViewById(R.id.close));
        assertFalse(dialog.isShowing());

        // openScanner starts an activity for a result; the shadow captures that intent instead of
        // launching anything.
        main.openScanner();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // Delivers RESULT_OK with the decoded text under SCAN_RESULT to the activity's result
        // handling, as a scanner would reply.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        idle(500);
        // The editor's list must be a different object from the original group's, which shows it
        // came from the import and not from the first open.
        assertNotSame("the editor holds the imported alarm", group.getAlarms(), editor.alarms);
        AlarmBean2 imported = editor.alarms.get(0).alarmBean;
        assertEquals("Share me", imported.getLabel());
        assertEquals(6, imported.getHourOfDay());
        assertEquals(45, imported.getMinute());
    }

    @Test
    public void unreadableScanIsToldAndOpensNoEditor() {
        AlarmMainActivity main = Robolectric.buildActivity(AlarmMainActivity.class).setup().get();
        idle(500);
        main.openScanner();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // The text is not JSON for a group, so the import must fail.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "not an alarm"));
        idle(500);
        assertEquals(main.getString(R.string.scanner_invalid_code), ShadowToast.getTextOfLatestToast());
        // A failed import must not open the editor at all.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("edit"));
    }

    /**
     * idleFor moves the paused main looper's clock forward and runs every task due in that span,
     * including delayed ones that a plain idle would leave queued.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
