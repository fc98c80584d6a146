/*
 * Boots the app inside Robolectric with native graphics. It builds the manifest's launcher
 * activity, waits until it has asked to start another activity, builds that one from the recorded
 * intent, lets time pass, then walks the window to print visible texts and renders it to a PNG.
 */
package com.mivavo.learningkorean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app in Robolectric as Android would. Launches the manifest's
 * launcher activity, lets the splash copy the database and hand over, builds the activity it asked
 * for, then prints the home screen's visible texts and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Robolectric reports each database the app leaves open on stderr; the start shows the screen.
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        Run.host();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = launch(launch);
        // Robolectric records started activities instead of running them; peek leaves the intent
        // in place so the next line can take it.
        Run.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity home = launch(shadowOf(splash).getNextStartedActivity());
        Run.pass(3000);

        View root = home.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println(home.getClass().getSimpleName() + " shows:" + texts);

        // The view is measured and laid out at its current window size before drawing, so the
        // bitmap matches what is on screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // createBitmap rejects a zero width or height, so the window must already have a size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; its class is loaded by name to build the right
        // activity type.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start, resume and making it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown is false when the view or any of its ancestors is hidden, so a whole hidden
        // subtree is skipped.
        if (!view.isShown()) return;
        // Empty texts are left out; each text goes on its own indented line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("\n  ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
