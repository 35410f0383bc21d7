package com.galsatro.applock.ui.intruders;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the intruder photo files for the Intruders screen.
 */
public final class IntrudersLoader {
    public final Context context;

    public IntrudersLoader(AppCompatActivity activity) {
        // The application context, so that a task holding the loader does not hold the screen.
        this.context = activity.getApplicationContext();
    }

    /**
     * The JPEG files in dir, in no set order. A directory that cannot be listed gives none.
     */
    public static List<File> listPhotoFiles(File dir) {
        List<File> photos = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".jpg"))
                    photos.add(file);
            }
        }
        return photos;
    }
}
