/*
 * Opens the share sheet of a live-tab room and checks each of its actions: sharing to WeChat, the
 * mini-program card, copying the link, and the QR overlay it asks the room home to show. Each
 * action starts from a fresh sheet, opened by the row's share button as an activity for result.
 * Where the sheet finishes, its result is handed back to the home by hand. The overlay's images
 * are decoded as QR codes to check they carry the room's share address.
 */
package com.star.livecloud.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.selrivo.base.MyGlobal;

import com.star.livecloud.R;
import com.star.livecloud.demo.ActionFenxiangActivity;
import com.star.livecloud.demo.RoomMainActivity;

/** A room's share sheet, and the QR overlay it opens on the room home. */
public class ShareSheetTest extends RoomsTestBase {

    /**
     * Room 302 is the room whose sheet is opened by default.
     */
    private ShadowActivity.IntentForResult openSheet(RoomMainActivity home, PullToRefreshListView live) {
        return openSheet(home, live, "302");
    }

    private ShadowActivity.IntentForResult openSheet(RoomMainActivity home, PullToRefreshListView live, String roomId) {
        row(live, roomId).findViewById(R.id.loFenxiang).performClick();
        // The sheet is started for a result, which is how its QR choice reaches the home.
        ShadowActivity.IntentForResult req = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ActionFenxiangActivity.class.getName(), req.intent.getComponent().getClassName());
        return req;
    }

    @Test
    public void shareSheetSharesCopiesAndOpensTheQrOverlay() throws Exception {
        RoomMainActivity home = signInToRoomHome();
        PullToRefreshListView live = tab(home, 0);

        Activity sheet = start(openSheet(home, live).intent);
        sheet.findViewById(R.id.llWechat).performClick();
        idle();
        assertEquals(str(R.string.lbl_share_error), toast());       // no WeChat app here
        // The share fails without the app, but the parameters ShareSDK was given still hold the
        // room title and address.
        Platform.ShareParams sent = ShareSDK.getPlatform(Wechat.NAME).getLastShareParams();
        assertEquals("UI 设计直播课", sent.getTitle());
        assertEquals(SHARE_URL + "302", sent.getUrl());
        // the mini-program card, as the server configures it for this app type
        sheet.findViewById(R.id.llWechatMiniProgram).performClick();
        // The card is not sent at once, so the test waits for the share type to switch before
        // checking the configured path.
        waitFor(() -> ShareSDK.getPlatform(Wechat.NAME).getLastShareParams().getShareType() == Platform.SHARE_WXMINIPROGRAM);
        assertEquals("pages/room/room?id=302", ShareSDK.getPlatformDevInfo(Wechat.NAME).get("path"));

        sheet = start(openSheet(home, live).intent);
        sheet.findViewById(R.id.llCopyLink).performClick();
        assertEquals(str(R.string.lbl_fuzhilianjie), toast());
        ClipboardManager clip = (ClipboardManager) sheet.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SHARE_URL + "302", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // leaving the sheet with Back returns no data
        ShadowActivity.IntentForResult req = openSheet(home, live);
        // A canceled result with null data must be taken by the home without error.
        shadowOf(home).receiveResult(req.intent, Activity.RESULT_CANCELED, null);

        req = openSheet(home, live);
        sheet = start(req.intent);
        sheet.findViewById(R.id.llShareQrCode).performClick();
        // The QR choice closes the sheet at once, and its result makes the home show the overlay.
        assertTrue(sheet.isFinishing());
        shadowOf(home).receiveResult(req.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llQrCode).getVisibility());
        // Decoding the drawn image must give the room's share address.
        assertEquals(SHARE_URL + "302", decode(home, R.id.ivQRCode));
        // the room's mini-program code, fetched and saved for it
        waitFor(() -> home.findViewById(R.id.llXiaoChengXu).getVisibility() == View.VISIBLE);
        // The fetched mini-program code is stored in the cache under the room id, here
        // mini_302.png.
        assertTrue(new File(MyGlobal.cache_path + "/pic/mini_302.png").isFile());

        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on the home hides the overlay.
        assertEquals(View.GONE, home.findViewById(R.id.llQrCode).getVisibility());

        // another room's overlay shows that room's own mini-program code
        req = openSheet(home, live, "301");
        sheet = start(req.intent);
        sheet.findViewById(R.id.llShareQrCode).performClick();
        shadowOf(home).receiveResult(req.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        waitFor(() -> home.findViewById(R.id.llXiaoChengXu).getVisibility() == View.VISIBLE);
        // The new overlay must decode to room 301's address, so the image kept from room 302 is
        // not reused.
        assertEquals(SHARE_URL + "301", decode(home, R.id.ivMiniCode));
    }

    private static String decode(Activity a, int imageId) throws Exception {
        // The image must be a BitmapDrawable, or the cast fails.
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(imageId)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies the ARGB pixels row by row into one array of width times height, the form
        // RGBLuminanceSource takes. The decode throws if no QR code is found, which fails the
        // test.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }
}
