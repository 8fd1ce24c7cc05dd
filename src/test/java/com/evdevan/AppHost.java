/*
 * Runs MainActivity under Robolectric after setting a battery state, then lets its posted work run
 * for one second. It then prints the text of every visible text view, one per line, indented one
 * space deeper for each level of the view tree.
 */
package com.evdevan;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app in its host, Robolectric, and prints what the main screen shows. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() {
        // the phone's battery, which Robolectric leaves unset
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // setup() takes the activity through create, start and resume, so its layout is attached
        // before printing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted on the main looper within one second of simulated time, such as
        // delayed status updates.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons extend TextView, so their labels are printed too.
        if (view instanceof TextView) System.out.println(indent + "[" + ((TextView) view).getText() + "]");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + " ");
        }
    }
}
