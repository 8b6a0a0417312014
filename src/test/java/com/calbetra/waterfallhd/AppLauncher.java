/*
 * Runs every launcher activity of the app under Robolectric and prints each screen's title, grid
 * size and which thumbnails got their image. It asks the package manager for MAIN/LAUNCHER
 * activities and drives each one through its lifecycle. Grid cells are recorded as they attach,
 * then the main looper is pumped until their images arrive or a time limit passes. The activity
 * system property limits the run to one screen, named by its simple name.
 */
package com.calbetra.waterfallhd;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would, with Robolectric as the Android host, and prints what
 * each screen shows. Run: mvn -q test -Dtest=AppLauncher [-Dactivity=Gallery175344]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        // Null when the property isn't given, and then every launcher screen runs.
        String only = System.getProperty("activity");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        for (ResolveInfo info : launchers) {
            String name = info.activityInfo.name;
            // Matching a suffix that starts with a dot means a class whose name merely ends in the
            // same letters is not picked.
            if (only != null && !name.endsWith("." + only)) {
                continue;
            }
            Intent intent = new Intent(main).setClassName(info.activityInfo.packageName, name);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).create();
            Activity activity = controller.get();
            RecyclerView grid = activity.findViewById(R.id.recycler);
            // A cell's tag holds the asset path it waits for from binding until its image arrives.
            final Map<ImageView, Object> cells = new LinkedHashMap<>();
            grid.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    ImageView thumbnail = view.findViewById(R.id.thumbnail);
                    // The path is recorded at attach time because deliver clears the tag once the
                    // image is set, and the printout still needs the path.
                    cells.put(thumbnail, thumbnail.getTag());
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            });
            controller.start().postCreate(null).resume().visible();
            // The wait is at most 100 rounds of 20 ms, about 2 s. Each round sleeps so the decoder
            // thread can work, then idles the main looper to run the posted deliveries.
            for (int i = 0; i < 100 && !allSet(cells.keySet()); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Screen " + name + ": title \"" + activity.getActionBar().getTitle()
                    + "\", " + grid.getAdapter().getItemCount() + " grid cells");
            for (Map.Entry<ImageView, Object> cell : cells.entrySet()) {
                System.out.println("  " + cell.getValue() + ": image "
                        + (cell.getKey().getDrawable() != null ? "set" : "not set"));
            }
        }
    }

    /**
     * This is true for an empty set too, so a grid with no attached cells ends the wait at once.
     */
    private static boolean allSet(Iterable<ImageView> cells) {
        for (ImageView cell : cells) {
            if (cell.getDrawable() == null) {
                return false;
            }
        }
        return true;
    }
}
