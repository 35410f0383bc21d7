/*
 * Encodes one value by writing its parts into a caller-supplied context.
 */
package app.encoding;

import androidx.annotation.NonNull;

import java.io.IOException;

public interface ObjectEncoder<TValue, TContext> {

    void encode(@NonNull TValue value,
                @NonNull TContext context) throws IOException;
}
