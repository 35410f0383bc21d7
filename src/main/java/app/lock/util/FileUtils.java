/*
 * Splits file names at the last dot and builds URIs for files.
 */
package app.lock.util;

import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import androidx.core.content.FileProvider;

import java.io.File;

import android.content.Context;

public final class FileUtils {
    public static final class NameExtension {
        public final String name;
        public final String extension;

        public NameExtension(String name, String extension) {
            this.name = name;
            this.extension = extension;
        }
    }

    /**
     * Keeps the dot with the extension: photo.jpg gives photo and .jpg, a.tar.gz gives a.tar and
     * .gz, and a name without a dot gives itself and an empty extension.
     */
    public static NameExtension splitExtension(String fileName) {
        int lastDotPosition = fileName.lastIndexOf('.');
        if (lastDotPosition >= 0)
            return new NameExtension(
                    fileName.substring(0, lastDotPosition),
                    fileName.substring(lastDotPosition));
        return new NameExtension(fileName, "");
    }

    @NonNull
    public static String getExtension(String filename) {
        String ext = "";
        int dotIndex = filename.lastIndexOf(".");
        // Drops the dot and ignores a leading one: photo.jpg gives jpg, while .nomedia gives an
        // empty string.
        if (dotIndex > 0) {
            ext = filename.substring(dotIndex + 1);
        }
        return ext;
    }

    public static Uri getFileUri(@NonNull Context context, @NonNull File file) {
        // Lollipop and later get a content URI under the package name plus .provider; older
        // versions get a file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String authority = context.getApplicationContext().getPackageName() + ".provider";
            return FileProvider.getUriForFile(context, authority, file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
