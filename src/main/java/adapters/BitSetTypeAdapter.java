/*
 * Converts a BitSet to and from a JSON array with one element per bit index: it writes 1 or 0, and
 * it reads numbers, booleans or numeric strings. write casts its value and hands it to
 * writeBitSet. read walks the array and uses each element's position as the bit index.
 */
package adapters;

import java.io.IOException;
import java.util.BitSet;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

final class BitSetTypeAdapter extends TypeAdapter {
    @Override // TypeAdapter
    public void write(JsonWriter out, Object value) throws IOException {
        writeBitSet(out, (BitSet) value);
    }

    @Override // TypeAdapter
    public BitSet read(JsonReader in) throws IOException {
        BitSet bitset = new BitSet();
        in.beginArray();
        JsonToken peek = in.peek();
        int i = 0;
        // Position i counts every element, so [0, true, "5"] sets bits 1 and 2 and leaves bit 0
        // clear.
        while (peek != JsonToken.END_ARRAY) {
            boolean set2 = false;
            switch (peek) {
                case NUMBER:
                    if (in.nextInt() != 0) {
                        set2 = true;
                        break;
                    }
                    break;
                case BOOLEAN:
                    set2 = in.nextBoolean();
                    break;
                // A string must parse as an int, and any nonzero value, such as "-1", sets the
                // bit.
                case STRING:
                    String stringValue = in.nextString();
                    int parseInt;
                    try {
                        parseInt = Integer.parseInt(stringValue);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException("Error: Expecting: bitset number value (1, 0), Found: " + stringValue);
                    }
                    if (parseInt != 0) {
                        set2 = true;
                        break;
                    }
                    break;
                // Nulls, nested arrays and objects are rejected with a JsonSyntaxException.
                default:
                    throw new JsonSyntaxException("Invalid bitset value type: " + peek);
            }
            if (set2) {
                bitset.set(i);
            }
            i++;
            peek = in.peek();
        }
        in.endArray();
        return bitset;
    }

    public void writeBitSet(JsonWriter out, BitSet value) throws IOException {
        out.beginArray();
        // length() is one past the highest set bit, so trailing clear bits are dropped: bits {0,
        // 2} write [1,0,1] and an empty set writes [].
        int length = value.length();
        for (int i = 0; i < length; i++) {
            out.value((long) (value.get(i) ? 1 : 0));
        }
        out.endArray();
    }
}
