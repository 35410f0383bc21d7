package com.galsatro.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.galsatro.applock.ui.components.TutorialButton;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the app as Android would under Robolectric: the Application is created by Robolectric from the
 * manifest, then the MAIN/LAUNCHER activity is created and resumed, and every activity or service the app
 * starts in turn is started too, until the app is idle. Used by the start command and by the tests.
 */
public final class AppRunner {
    public final Map<Class<?>, Service> services = new HashMap<>();
    public ActivityController<? extends Activity> front;

    public static AppRunner launch() {
        final android.app.Application app = RuntimeEnvironment.getApplication();
        final Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Frames run only as the clock moves, so that an endless animation (the tutorial button's
        // shimmer) does not keep the main looper busy for ever.
        ShadowChoreographer.setPaused(true);
        final AppRunner runner = new AppRunner();
        runner.startActivity(main);
        runner.follow();
        return runner;
    }

    public Activity activity() {
        return front.get();
    }

    /** Starts what the app asked the system to start, until nothing is pending. */
    public AppRunner follow() {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            final Intent service = app.getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            final Intent activity = app.getNextStartedActivity();
            if (activity == null) {
                break;
            }
            startActivity(activity);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return this;
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        try {
            final ComponentName component = intent.getComponent();
            // only the app's own screens run here; the system's and other apps' are not part of it
            if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return;
            }
            final Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            if (front != null && !front.get().isFinishing()) {
                front.pause().stop();
            }
            front = Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            // a screen the manifest names that is not in the app
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            final Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = services.get(cls);
            if (service == null) {
                service = Robolectric.buildService(cls, intent).create().get();
                services.put(cls, service);
            }
            service.onStartCommand(intent, 0, 1);
        } catch (ClassNotFoundException | NullPointerException e) {
            // not one of the app's services
        }
    }

    /** The text a user sees on the activity in front, one view per line. */
    public static String visibleText(Activity activity) {
        final StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView || view instanceof TutorialButton) {
            final CharSequence text = view instanceof TextView ? ((TextView) view).getText() : ((TutorialButton) view).label.text;
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity at phone size into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        final View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        final Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
