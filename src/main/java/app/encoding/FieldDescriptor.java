/*
 * Names one encoded field and carries extra properties keyed by class. Two descriptors are equal
 * only when name and properties both match, and hashCode mixes the same two parts, so equal
 * descriptors hash alike.
 */
package app.encoding;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
    public final String name;
    public final Map<Class<?>, Object> properties;

    public FieldDescriptor(String name, Map<Class<?>, Object> props) {
        this.name = name;
        this.properties = props;
    }

    @NonNull
    public static FieldDescriptor of(@NonNull String name) {
        // Any two descriptors made here with the same name are equal, since both hold an empty
        // property map.
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FieldDescriptor)) return false;
        FieldDescriptor that = (FieldDescriptor) o;
        return name.equals(that.name) && properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + properties.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + "}";
    }
}
