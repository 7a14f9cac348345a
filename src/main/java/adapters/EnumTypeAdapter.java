package adapters;

import java.io.IOException;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Reads and writes a constant of one enum class as its name; JSON null stands for null.
 */
final class EnumTypeAdapter extends TypeAdapter {
    private final Class enumClass;

    EnumTypeAdapter(Class enumClass) {
        this.enumClass = enumClass;
    }

    @Override // TypeAdapter
    public void write(JsonWriter out, Object value) throws IOException {
        out.value(value == null ? null : ((Enum) value).name());
    }

    @Override // TypeAdapter
    public Object read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return Enum.valueOf(enumClass, in.nextString());
    }
}
