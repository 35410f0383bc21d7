package app.intruder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.galsatro.applock.AppRunner;
import com.galsatro.applock.service.LockerService;
import com.galsatro.applock.ui.activities.LockActivity;
import com.galsatro.applock.ui.activities.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import lockui.PinLockLayout;

/** What the intruder tests share: the state earlier jobs leave (tutorial done, PIN 1234), a front camera, photo files. */
public final class IntruderFixture {
    public static final String PIN = "1234";

    /**
     * Tutorial done, a PIN lock and a recovery account set, a front camera and CAMERA granted; an interstitial
     * showed just now (job 19), so none is due: while one loads (the ads stand-in never fills) it holds
     * MainActivity's one prompt of a pass, and the prompts that come later in the pass stay hidden.
     */
    public static Context prepare(boolean shotIntruders) throws ReflectiveOperationException {
        final Context app = RuntimeEnvironment.getApplication();
        // Statics outlive a test: the last unlocked app (a test starts locked), the local broadcast manager,
        // which would hand this test's unlock attempts to earlier tests' services too, and the file
        // provider's roots, which hold an earlier test's files directory.
        LockerService.lastPackageName = null;
        final Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        final Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tutorialCompleted", true)
                .putString("lockHash", PinLockLayout.hashPin(PIN)).putString("lockMode", "1")
                .putString("accountForRestore", "owner@example.com####com.google")
                .putLong("interstitialShowTime", System.currentTimeMillis())
                .putBoolean("shotIntruders", shotIntruders).apply();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        return app;
    }

    /** Starts the app and unlocks it on its own lock screen: MainActivity is in front. */
    public static AppRunner startUnlocked() {
        final AppRunner runner = AppRunner.launch();
        assertEquals(LockActivity.class, runner.activity().getClass());
        enterPin(runner.activity(), PIN);
        runner.follow();
        assertEquals(MainActivity.class, runner.activity().getClass());
        return runner;
    }

    /** Types on the lock screen's keypad. */
    public static void enterPin(Activity activity, String pin) {
        for (char c : pin.toCharArray())
            findText(activity.getWindow().getDecorView(), String.valueOf(c)).performClick();
    }

    /** The first shown view whose text is text, or null. */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    public static File intrudersDir() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "intruders");
    }

    /** A photo file as the camera task names it: yyyyMMdd-HHmmss_package_attempts.jpg. */
    public static File photo(String time, String packageName, int attempts) throws IOException {
        final File file = new File(intrudersDir(), time + "_" + packageName + "_" + attempts + ".jpg");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), jpeg());
        return file;
    }

    public static byte[] jpeg() throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Work on the app's pools and the camera's thread: the clock moves until it is done. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The clock moves about twice as fast as the real time the threads take, far from the camera's
        // ten-second release.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
