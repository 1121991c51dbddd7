/*
 * Starts MainActivity on the Robolectric host and saves each tab as a PNG; it asserts nothing, so
 * it fails only if a step throws. AsyncTasks go to a paused executor, so background work runs only
 * when the test drains it, and each round idles the main looper so posted results land. After four
 * rounds the history tab is drawn, then the bottom bar switches to statistics and that tab is
 * drawn. The activity is then taken through pause, stop and destroy.
 */
package com.galnolio.antoine.phonehistory;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galnolio.antoine.phonehistory.activities.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;

/**
 * Starts the app on the Robolectric host, as it is, and writes what its two tabs show to
 * target/start-history.png and target/start-statistics.png. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PausedExecutorService executor = new PausedExecutorService();
        // Set before the activity is built, so tasks started during setup queue here instead of
        // running at once.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The loading chain (applications, then documents, then app sessions), then the icons.
        for (int i = 0; i < 4; i++) {
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
        MainActivity activity = controller.get();
        snapshot(activity.getWindow().getDecorView(), "target/start-history.png");

        ((BottomNavigationView) activity.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.item_statistics);
        shadowOf(Looper.getMainLooper()).idle();
        snapshot(activity.getWindow().getDecorView(), "target/start-statistics.png");
        controller.pause().stop().destroy();
    }

    /**
     * Measures and lays the view out at exactly 1080 by 1920 pixels so the drawing fills the
     * bitmap; the relative path resolves against the working directory, whose target folder must
     * exist or the stream throws.
     */
    private static void snapshot(View view, String path) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
