package com.belroto.partnerkukuli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroto.partnerkukuli.activities.MainActivity;
import com.belroto.server.ServerReplacement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command, not a test (surefire's default includes skip it): starts the server
 * replacement, points the app at it, starts MainActivity (or -Dactivity=<class> with
 * -Dextras=key=value,key=value, true and false given as booleans) under Robolectric, runs the
 * main looper while the answers come (-Dwait=<ms>, 3000 by default) and prints the screen as a
 * view tree, and the screens it opened.
 * Run: mvn -B -q test -Dtest=StartApp [-Dactivity=...] [-Dextras=...]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ServerReplacement server = ServerReplacement.get();
        // animations off (the host's animator duration scale 0): under Robolectric a running
        // animation (the preroll's countdown bar) runs the clock through its whole length at once
        ValueAnimator.setDurationScale(0);
        System.out.println("Server replacement at " + server.base());
        Class<? extends Activity> type = Class.forName(
                System.getProperty("activity", MainActivity.class.getName())).asSubclass(Activity.class);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.belroto.partnerkukuli", type.getName());
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String value = pair.substring(eq + 1);
            if (value.equals("true") || value.equals("false")) intent.putExtra(pair.substring(0, eq), Boolean.parseBoolean(value));
            else intent.putExtra(pair.substring(0, eq), value);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        long end = System.currentTimeMillis() + Long.getLong("wait", 3000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        StringBuilder out = new StringBuilder("View tree of " + activity.getClass().getName() + ":\n");
        dump(activity.getWindow().getDecorView(), 0, out);
        // the screens it opened (Robolectric records them without starting them)
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            out.append("Opened: ").append(started).append(' ').append(started.getExtras()).append('\n');
        System.out.print(out);
    }

    private static void dump(View v, int depth, StringBuilder out) {
        for (int i = 0; i < depth; i++) out.append("  ");
        out.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                out.append(" id/").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                out.append(" id=0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v.getVisibility() != View.VISIBLE) out.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append(" text=\"").append(((TextView) v).getText()).append('"');
        out.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, out);
        }
    }
}
