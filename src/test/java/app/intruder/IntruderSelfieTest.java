/*
 * Robolectric tests that failed unlock attempts store a camera photo in the intruders directory,
 * named by time, package and attempt count. The shadows are registered through Config, and each
 * test sets the static jpeg field before launching, so every stored file must equal those bytes.
 * Attempts arrive through the lock screen's keypad or straight through
 * UnlockAttemptHandler.sendUnlockAttempt. The tests then advance the main looper and poll with
 * await until the file list and the lastIntruderShotInfo preference match.
 */
package app.intruder;

import static app.intruder.IntruderFixture.await;
import static app.intruder.IntruderFixture.idle;
import static app.intruder.IntruderFixture.intrudersDir;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

import androidx.preference.PreferenceManager;

import com.galsatro.applock.AppRunner;
import com.galsatro.applock.service.UnlockAttemptHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowImageReader;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Job 8: a failed unlock takes a front-camera selfie through the app.camera replacement. Robolectric's
 * camera gives no frame, so the two shadows below stand for the camera's sensor: a still capture puts a
 * frame into its ImageReader, and that frame holds the test's JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {IntruderSelfieTest.ShadowStillCapture.class, IntruderSelfieTest.ShadowJpegReader.class})
public class IntruderSelfieTest {
    // Static because the shadows are built by Robolectric, not by the test, and still need the
    // test's bytes.
    static byte[] jpeg;

    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class ShadowStillCapture extends ShadowCameraCaptureSessionImpl {
        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // The canvas content does not matter: the picture comes from acquireLatestImage below.
            for (Surface surface : request.getTargets())
                surface.unlockCanvasAndPost(surface.lockCanvas(null));
            // Returns a fixed sequence id; the callback and handler passed in are never called.
            return 1;
        }
    }

    @Implements(ImageReader.class)
    public static class ShadowJpegReader extends ShadowImageReader {
        @Implementation
        protected Image acquireLatestImage() {
            // Each call wraps the current jpeg bytes in a new image, so every capture yields the
            // same picture.
            return new JpegImage(jpeg);
        }
    }

    static final class JpegImage extends Image {
        /**
         * Shared by the image's single plane.
         */
        final ByteBuffer buffer;

        JpegImage(byte[] bytes) {
            // The buffer is larger than the JPEG it holds: only its remaining bytes are the picture.
            buffer = ByteBuffer.allocate(bytes.length + 100);
            // flip sets the limit to the JPEG length and the position to zero: for an N-byte JPEG
            // the capacity is N+100 and the limit is N, so the 100 spare bytes lie past the limit.
            buffer.put(bytes).flip();
        }

        /**
         * Only the format and the plane buffer carry meaning; 8 by 8 matches the image jpeg()
         * encodes.
         */
        @Override public int getFormat() { return ImageFormat.JPEG; }
        @Override public int getWidth() { return 8; }
        @Override public int getHeight() { return 8; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        /**
         * Nothing to free: the image owns only a heap buffer.
         */
        @Override public void close() { }

        @Override
        public Plane[] getPlanes() {
            // One plane, as a JPEG image has; the strides are zero because the data is compressed,
            // not laid out in rows.
            return new Plane[]{new Plane() {
                @Override public int getRowStride() { return 0; }
                @Override public int getPixelStride() { return 0; }
                @Override public ByteBuffer getBuffer() { return buffer; }
            }};
        }
    }

    @Test
    public void failedUnlockSavesSelfieAndRepeatedFailureRaisesAttempts() throws Exception {
        // true switches selfies on through shotIntruders.
        final Context app = IntruderFixture.prepare(true);
        jpeg = IntruderFixture.jpeg();
        final AppRunner runner = AppRunner.launch();
        // A wrong PIN on the app's own lock screen counts as a failed attempt for its own package,
        // as the name check below expects.
        IntruderFixture.enterPin(runner.activity(), "0000");
        final File dir = intrudersDir();
        // The wait ends only when there is exactly one file and the hasNewShots flag is set.
        await(() -> dir.list() != null && dir.list().length == 1 && prefs(app).getBoolean("hasNewShots", false));
        final String name = dir.list()[0];
        // yyyyMMdd-HHmmss, then the package, then attempt count 1.
        assertTrue(name, name.matches("\\d{8}-\\d{6}_com\\.galsatro\\.applock_1\\.jpg"));
        assertArrayEquals(jpeg, Files.readAllBytes(new File(dir, name).toPath()));

        // One second covers the half-second camera release after the first frame.
        idle(1000);
        IntruderFixture.enterPin(runner.activity(), "0000");
        idle(100);
        // The second failure folds into the same shot, renaming it from _1 to _2 instead of adding
        // a file.
        assertArrayEquals(new String[]{name.replace("_1.jpg", "_2.jpg")}, dir.list());
    }

    @Test
    public void onlyTheSameAppWithinAMinuteFoldsIntoTheLastShot() throws Exception {
        final Context app = IntruderFixture.prepare(true);
        jpeg = IntruderFixture.jpeg();
        AppRunner.launch();
        // Different packages get separate files, one each.
        fail(app, "com.example.a", 1);
        fail(app, "com.example.b", 2);
        // A minute later (the app reads the wall clock): the last shot's time and name move back by as much.
        final JSONObject last = new JSONObject(prefs(app).getString("lastIntruderShotInfo", ""));
        // 61000 ms puts the shot just over a minute in the past.
        final long t = last.getLong("t") - 61000;
        // substring(15) keeps what follows the 15-character timestamp (8 digits, a dash, 6
        // digits), so only the time part is rewritten.
        final String fn = new SimpleDateFormat("yyyyMMdd-HHmmss").format(t) + last.getString("fn").substring(15);
        // The file and the stored info move together, so they still name the same shot.
        assertTrue(new File(intrudersDir(), last.getString("fn")).renameTo(new File(intrudersDir(), fn)));
        prefs(app).edit().putString("lastIntruderShotInfo", last.put("t", t).put("fn", fn).toString()).apply();
        // b's last shot is now over a minute old, so a third file appears instead of b's count
        // rising.
        fail(app, "com.example.b", 3);
        // Both b files still end in _1: the older shot was not folded into.
        assertEquals(Arrays.asList("_com.example.a_1.jpg", "_com.example.b_1.jpg", "_com.example.b_1.jpg"),
                Arrays.stream(intrudersDir().list()).map(n -> n.substring(15)).sorted().collect(Collectors.toList()));
        // The last shot's file is gone: the next failure takes a new one.
        new File(intrudersDir(), new JSONObject(prefs(app).getString("lastIntruderShotInfo", "")).getString("fn")).delete();
        // With count 3 this waits for a new file to take the deleted one's place.
        fail(app, "com.example.b", 3);
    }

    @Test
    public void noShotOnSuccessNorWithSelfiesOffNorWithoutCamera() throws Exception {
        final Context app = IntruderFixture.prepare(false);
        jpeg = IntruderFixture.jpeg();
        AppRunner.launch();
        // Selfies off: this attempt must leave no file.
        UnlockAttemptHandler.sendUnlockAttempt(app, "com.example.off", false, false);
        idle(100);
        prefs(app).edit().putBoolean("shotIntruders", true).apply();
        // A successful attempt with selfies on: no file.
        UnlockAttemptHandler.sendUnlockAttempt(app, "com.example.success", true, false);
        idle(100);
        // CAMERA denied: no file either.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        UnlockAttemptHandler.sendUnlockAttempt(app, "com.example.denied", false, true);
        idle(100);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        fail(app, "com.example.shot", 1);
        idle(2000);
        // Only the final attempt left a file; the 2000 ms idle first lets any late work from the
        // earlier attempts land.
        assertEquals(1, intrudersDir().list().length);
    }

    /** A failed code attempt for packageName, then waits until count photos are stored and the last recorded. */
    private static void fail(Context app, String packageName, int count) throws InterruptedException {
        // Sent straight to the handler, with no lock screen involved.
        UnlockAttemptHandler.sendUnlockAttempt(app, packageName, false, false);
        // Checking for the package name in lastIntruderShotInfo ties the wait to this attempt
        // rather than an earlier one.
        await(() -> intrudersDir().list() != null && intrudersDir().list().length == count
                && prefs(app).getString("lastIntruderShotInfo", "").contains(packageName));
        // The camera is released half a second after the frame.
        idle(1000);
    }

    private static SharedPreferences prefs(Context app) {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }
}
