/*
 * Starts the launcher, follows the Intent it fires into the phone sign-in screen, and checks the
 * registration link that the base info enables. It then renders that screen's whole window into a
 * bitmap, writes it as a PNG, and prints every visible text found by a recursive walk of the same
 * view tree. The picture and the printed list both come from the decor view, so they show the same
 * state.
 */
package com.star.livecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import com.star.livecloud.activity.AudiencePhoneLoginActivity;
import com.star.livecloud.activity.SplashActivity;

/**
 * The start: the launcher fetches the base info and opens the viewer sign-in screen. Run alone
 * (README), it also saves a picture of that screen to target/start.png and prints its texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensTheSignInScreenWithTheBaseInfo() throws Exception {
        // The inner open starts the launcher with a null Intent, and the outer one opens the phone
        // sign-in screen with the Intent the launcher fired.
        Activity login = open(AudiencePhoneLoginActivity.class, next(open(SplashActivity.class, null)));
        // the base info turned on registration, which is hidden by default
        assertEquals(View.VISIBLE, login.findViewById(R.id.tvRegister).getVisibility());

        View root = login.getWindow().getDecorView();
        // Math.max(..., 1) keeps the bitmap at least 1×1, because createBitmap rejects a zero
        // width or height, which a window that has not been laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + login.getClass().getSimpleName() + " (picture: " + out + "): " + texts);
        assertTrue(out.length() > 0);
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view ends the walk for its whole subtree, so texts inside a GONE or INVISIBLE
        // group are never collected even when the children are VISIBLE themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are visited in index order after the parent's own text, so the list reads
        // depth-first, top of the tree first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
