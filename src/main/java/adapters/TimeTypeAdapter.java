/*
 * Reads and writes java.sql.Time as 12-hour clock strings, and maps JSON null to a null Time in
 * both directions.
 */
package adapters;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public final class TimeTypeAdapter extends TypeAdapter {
    public static final TypeAdapterFactory FACTORY = new TimeTypeAdapterFactory();

    /**
     * SimpleDateFormat keeps mutable state, so read and writeTime synchronize on this adapter to
     * share one instance. Under the default locale, the pattern turns 14:05:09 into "02:05:09 PM".
     */
    private final DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");

    @Override // TypeAdapter
    public void write(JsonWriter out, Object value) throws IOException {
        writeTime(out, (Time) value);
    }

    @Override // TypeAdapter
    public synchronized Time read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else {
            try {
                // Only the time of day is parsed. Unparseable text surfaces as a
                // JsonSyntaxException that wraps the ParseException.
                Date date = timeFormat.parse(in.nextString());
                return new Time(date.getTime());
            } catch (ParseException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }

    public synchronized void writeTime(JsonWriter out, Time time) throws IOException {
        // When time is null, the null String makes the writer emit a JSON null.
        out.value(time == null ? null : timeFormat.format(time));
    }
}
