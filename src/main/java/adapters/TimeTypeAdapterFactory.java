package adapters;

import java.sql.Time;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Gives a TimeTypeAdapter for java.sql.Time and leaves other types to other factories.
 */
final class TimeTypeAdapterFactory implements TypeAdapterFactory {
    @Override // TypeAdapterFactory
    public TypeAdapter create(Gson gson, TypeToken type) {
        return type.getRawType() == Time.class ? new TimeTypeAdapter() : null;
    }
}
