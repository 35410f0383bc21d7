/*
 * Receives named fields from an encoder. Each add takes a FieldDescriptor as the field's name and
 * returns a context, so calls can be chained.
 */
package app.encoding;

import androidx.annotation.NonNull;

import java.io.IOException;

public interface ObjectEncoderContext {
    @NonNull
    ObjectEncoderContext addBoolean(@NonNull FieldDescriptor name, boolean value) throws IOException;

    @NonNull
    ObjectEncoderContext addObject(@NonNull FieldDescriptor name, Object object) throws IOException;

    @NonNull
    ObjectEncoderContext addInt(@NonNull FieldDescriptor name, int value) throws IOException;

    @NonNull
    ObjectEncoderContext addLong(@NonNull FieldDescriptor name, long value) throws IOException;
}
