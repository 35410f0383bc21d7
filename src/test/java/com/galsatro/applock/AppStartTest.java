/*
 * Launches the app without setting any preferences and prints the class and visible text of the
 * screen in front. It then draws that screen into target/screenshots/start.png and asserts that
 * the first screen is the tutorial's welcome. Native graphics mode lets the screenshot hold real
 * pixels.
 */
package com.galsatro.applock;

import static org.junit.Assert.assertEquals;

import com.galsatro.applock.ui.activities.tutorial.TutorialWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The start command (README): starts the app, prints the screen in front and writes its screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void firstStartShowsTheTutorial() throws Exception {
        final AppRunner app = AppRunner.launch();
        System.out.println("== Screen in front: " + app.activity().getClass().getName());
        System.out.println(AppRunner.visibleText(app.activity()));
        final File png = new File("target/screenshots/start.png");
        AppRunner.screenshot(app.activity(), png);
        System.out.println("== Screenshot: " + png.getAbsolutePath());
        // The assertion comes last, so the printout and the screenshot are written even when the
        // wrong screen is in front.
        assertEquals(TutorialWelcome.class, app.activity().getClass());
    }
}
