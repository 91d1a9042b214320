package com.dalnobex.bengda;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The README's start command (not part of the test run): the stand-in server with its seed data,
 * the app in its host, Robolectric, on the recommend feed; prints what the screen shows and writes
 * target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        // Relative paths resolve against the working directory, so this must run from the project
        // root; target/screen.png does too.
        server.loadSeed(new File("stubs/server/seed.json"));
        System.out.println("stand-in server: " + server.getBaseUrl());
        // startMain turns on touch mode, runs MainActivity through setup and gives its window
        // focus.
        final MainActivity main = startMain().get();
        main.findViewById(R.id.recommRadioBtn).performClick();
        final ListView feed = (ListView) main.findViewById(R.id.listView);
        waitFor("the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null before the first reply; the feed counts as ready once it has
                // at least one row.
                return feed.getAdapter() != null && feed.getAdapter().getCount() > 0;
            }
        });
        // Keeps idling the main looper for three seconds, so replies still out are handled before
        // anything is printed.
        settle(3000);
        RadioButton tab = (RadioButton) main.findViewById(R.id.main_tab_home);
        System.out.println("tab: " + tab.getText() + " / " + ((RadioButton) main.findViewById(R.id.recommRadioBtn)).getText());
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            // A fresh row is built for each item without recycling, so rows off screen print too;
            // each row must hold a titleText TextView.
            View row = feed.getAdapter().getView(i, null, feed);
            System.out.println("post: " + ((TextView) row.findViewById(R.id.titleText)).getText());
        }
        View screen = main.getWindow().getDecorView();
        // The window is laid out on the screen set by the qualifiers: 360x640dp at xhdpi's 2x
        // density is 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // Creates target/ if it is missing.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
