/*
 * Defines the two kinds of entries in the photo list: date headers, with view type 0, and photos,
 * with view type 1. Each kind orders only against its own kind, newest first, which lets headers
 * serve as sorted map keys and photos be sorted by time. Photos can also be written to and rebuilt
 * from a Parcel.
 */
package com.galsatro.applock.ui.intruders;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public interface ViewItem extends Comparable<ViewItem> {
    int getViewType();

    final class DateHeader implements ViewItem {
        public final Date date;
        public final String formattedDate;

        public DateHeader(Date date) {
            this.date = date;
            // Formatted once, in the default locale's date style, without a time of day.
            this.formattedDate = DateFormat.getDateInstance().format(date);
        }

        /**
         * Compares by calendar day only: each date is formatted and parsed back, which drops the
         * time, then turned into whole days since the epoch. Two headers on the same day compare
         * equal, so as TreeMap keys in GroupedItems they merge into one group. The other item must
         * be a DateHeader, or the cast throws ClassCastException.
         */
        @Override
        public final int compareTo(@NonNull ViewItem o) {
            DateHeader other = (DateHeader) o;
            DateFormat df = DateFormat.getDateInstance();
            String aFormatted = df.format(date.getTime());
            String bFormatted = df.format(other.date.getTime());
            long aDateOnly = 0;
            long bDateOnly = 0;
            try {
                Date temp = df.parse(aFormatted);
                if (temp != null)
                    aDateOnly = TimeUnit.MILLISECONDS.toDays(temp.getTime());
                temp = df.parse(bFormatted);
                if (temp != null)
                    bDateOnly = TimeUnit.MILLISECONDS.toDays(temp.getTime());
            } catch (ParseException ignored) {
            }
            // Later days come first: day 19000 against day 19002 gives 2, so the first header
            // sorts after the second. A failed parse leaves that side at 0.
            return (int) (bDateOnly - aDateOnly);
        }

        @Override
        public final int getViewType() {
            return 0;
        }
    }

    class Photo implements ViewItem, Parcelable {
        @NonNull
        public final String name;
        @NonNull
        public final String label;
        public final Drawable thumbnail;
        @NonNull
        public final Date dateTaken;
        public final int attempts;
        @NonNull
        public final File file;

        public Photo(@NotNull String name, @NotNull String label, Drawable thumbnail, @NotNull Date dateTaken, int attempts, @NotNull File file) {
            this.name = name;
            this.label = label;
            this.thumbnail = thumbnail;
            this.dateTaken = dateTaken;
            this.attempts = attempts;
            this.file = file;
        }

        /**
         * Newest photo first; the other item must also be a Photo.
         */
        @Override
        public final int compareTo(@NonNull ViewItem o) {
            Photo other = (Photo) o;
            return -(dateTaken.compareTo(other.dateTaken));
        }

        @Override
        public final int getViewType() {
            return 1;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        /**
         * Fields are written in the order the Parcel constructor reads them, so both must change
         * together. The thumbnail must be a BitmapDrawable or null, and only its bitmap is
         * written.
         */
        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(label);
            BitmapDrawable thumbDrawable = (BitmapDrawable) this.thumbnail;
            dest.writeParcelable(thumbDrawable != null ? thumbDrawable.getBitmap() : null, flags);
            dest.writeSerializable(this.dateTaken);
            dest.writeInt(attempts);
            dest.writeSerializable(file);
        }

        public Photo(Parcel src) {
            this.name = Objects.requireNonNull(src.readString());
            this.label = Objects.requireNonNull(src.readString());
            Bitmap thumbBitmap = src.readParcelable(getClass().getClassLoader());
            this.thumbnail = new BitmapDrawable(null, thumbBitmap);
            this.dateTaken = Objects.requireNonNull((Date)src.readSerializable());
            this.attempts = src.readInt();
            this.file = Objects.requireNonNull((File) src.readSerializable());
        }

        public static final Creator<Photo> CREATOR = new Creator<Photo>() {
            @Override
            public Photo createFromParcel(Parcel source) {
                return new Photo(source);
            }

            @Override
            public Photo[] newArray(int size) {
                return new Photo[size];
            }
        };
    }
}
