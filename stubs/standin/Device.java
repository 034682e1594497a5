// Stand-in for the phone's part when the app runs in Robolectric (a device cannot be had here): it
// launches the app through its manifest's MAIN/LAUNCHER intent, runs the main looper, starts the
// activities the app asks for (with their back stack, CLEAR_TOP and results), and takes screen pictures.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import mnc.drawmenot.ImageLoader.ImageLoader_Loader;

public class Device {

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    /** Intents the app started that no activity of this app answers (camera, gallery). */
    public final List<ShadowActivity.IntentForResult> outside = new ArrayList<>();

    /** Starts the app as the launcher does and lets it settle. */
    public Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty())
            throw new IllegalStateException("the manifest has no launcher activity");
        main.setClassName(context, found.get(0).activityInfo.name);
        start(main, null, -1);
        return settle();
    }

    /** The activity on top. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Runs the looper until nothing new happens for a while, counting the app's background work that
     * has not ended as something happening. Its clock moves on no faster than real time, so that
     * animations leave the app's background work the time a phone would.
     */
    public Activity settle() {
        return settle(Duration.ofSeconds(20));
    }

    public Activity settle(Duration longest) {
        long end = System.currentTimeMillis() + longest.toMillis();
        long quietsince = System.currentTimeMillis();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (System.currentTimeMillis() < end) {
            // asked before the looper: background work posts its answer there before it counts as ended
            boolean busy = working();
            Duration next = looper.getNextScheduledTaskTime();
            busy |= !looper.isIdle() || !next.isZero()
                    && next.toMillis() - android.os.SystemClock.uptimeMillis() < 3000;
            looper.idleFor(Duration.ofMillis(25));
            busy |= follow();
            if (busy)
                quietsince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quietsince > 700)
                break;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                break;
            }
        }
        return current();
    }

    /** Whether AsyncTasks (and the Facebook stand-in's requests) or the image loader have work left. */
    private static boolean working() {
        return unfinished(AsyncTask.THREAD_POOL_EXECUTOR)
                || unfinished(ReflectionHelpers.getStaticField(ImageLoader_Loader.class, "loaders"));
    }

    private static boolean unfinished(Object executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getTaskCount() > pool.getCompletedTaskCount();
    }

    /** Starts what the app asked for and closes what it finished; true when anything changed. */
    private boolean follow() {
        boolean changed = false;
        // what the app starts comes from the activity in front
        Entry front = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        ShadowActivity shadow = front == null ? null : shadowOf(front.controller.get());
        for (ShadowActivity.IntentForResult next; shadow != null && (next = shadow.getNextStartedActivityForResult()) != null; ) {
            changed = true;
            Context context = RuntimeEnvironment.getApplication();
            if (next.intent.getComponent() == null && context.getPackageManager().resolveActivity(next.intent, 0) == null)
                outside.add(next);
            else
                start(next.intent, front, next.requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.controller.get().isFinishing()) {
                changed = true;
                close(entry);
            }
        }
        return changed;
    }

    private void start(Intent intent, Entry caller, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
            for (int i = 0; i < stack.size(); i++)
                if (stack.get(i).controller.get().getClass() == type) {
                    // the one found and all above it close, then a fresh one starts
                    while (stack.size() > i)
                        close(stack.get(stack.size() - 1));
                    break;
                }
        Activity below = current();
        if (below != null)
            stack.get(stack.size() - 1).controller.pause();
        // A phone shows the window in the same step as it resumes the activity, so nothing the app
        // started in onStart is answered before the first layout; here the window is shown first.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // a phone has an accelerometer
        shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller.visible().start().postCreate(null).resume();
        stack.add(new Entry(controller, caller, requestCode));
        if (below != null && !below.isFinishing())
            stack.get(stack.size() - 2).controller.stop();
    }

    private void close(Entry entry) {
        boolean top = entry == stack.get(stack.size() - 1);
        Activity activity = entry.controller.get();
        stack.remove(entry);
        if (!activity.isFinishing())
            activity.finish();
        entry.controller.pause();
        if (top && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1).controller;
            if (entry.caller != null && entry.requestCode >= 0 && stack.contains(entry.caller)) {
                // the system hands the result to the caller under the code it asked with
                ShadowActivity result = shadowOf(activity);
                ReflectionHelpers.callInstanceMethod(Activity.class, entry.caller.controller.get(), "dispatchActivityResult",
                        ClassParameter.from(String.class, null), ClassParameter.from(int.class, entry.requestCode),
                        ClassParameter.from(int.class, result.getResultCode()),
                        ClassParameter.from(Intent.class, result.getResultIntent()),
                        ClassParameter.from(String.class, "ACTIVITY_RESULT"));
            }
            below.restart().start().resume();
        }
        entry.controller.stop().destroy();
    }

    /** Presses back on the activity on top. */
    public Activity back() {
        current().onBackPressed();
        return settle();
    }

    /** Writes a PNG of the window on top (needs Robolectric's native graphics). */
    public File screenshot(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
