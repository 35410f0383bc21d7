/*
 * Receives a single unnamed value; each add returns a context, so calls chain.
 */
package app.encoding;

import androidx.annotation.NonNull;

import java.io.IOException;

public interface ValueEncoderContext {
    @NonNull
    ValueEncoderContext addString(String value) throws IOException;

    @NonNull
    ValueEncoderContext addBoolean(boolean value) throws IOException;
}
