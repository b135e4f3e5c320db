/*
 * A single Robolectric test that boots the whole app the way a device would and reports what
 * appears. The server starts before the launch so that the first screen's requests get answers.
 * The launcher then returns the first activity. Its decor view's visible texts are gathered by a
 * recursive walk and printed, and the same view is drawn into a bitmap and written out as a PNG.
 */
package com.cydaro.smgtn.teacher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydaro.smgtnlib.UI.Boot.Launcher;
import com.cydaro.smgtnlib.network.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app under Robolectric, its host here. Starts the stand-in school server,
 * launches the manifest's launcher activity as the home screen does, prints the screen that
 * shows and its texts, and saves a screenshot to target/start.png. Run it with
 * mvn -q package -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        TestServer.start();
        Activity screen = Launcher.launch();
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Texts: " + texts);

        // Sizes the bitmap from the decor view, which the launch has already laid out; native
        // graphics mode makes draw render real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // The quality of 100 is ignored for PNG, which is lossless.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Depth-first, so texts come in layout order, with a parent's own text before its children's.
     */
    private static void collectTexts(View view, List<String> texts) {
        // Only what is on the screen: the pager also holds the page beside the shown one.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are skipped so that labels with no content don't pad the printed list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
