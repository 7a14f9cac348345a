/*
 * Supplies an EnumTypeAdapter for each concrete enum type Gson asks about, first mapping a
 * constant-specific subclass back to its declared enum.
 */
package adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

final class EnumTypeAdapterFactory implements TypeAdapterFactory {
    @Override // TypeAdapterFactory
    public TypeAdapter create(Gson gson, TypeToken type) {
        Class rawType = type.getRawType();
        // Returning null tells Gson this factory does not handle the type, so non-enums and the
        // raw Enum class fall through to other factories.
        if (!Enum.class.isAssignableFrom(rawType) || rawType == Enum.class) {
            return null;
        }
        // enum constants with bodies are subclasses of the declared enum
        if (!rawType.isEnum()) {
            rawType = rawType.getSuperclass();
        }
        return new EnumTypeAdapter(rawType);
    }
}
