/*
 * Acts as both a Gson serialization and a deserialization context, and answers each call through a
 * freshly built default Gson. The constructor does not store the TreeTypeAdapter it is given, so
 * the calling Gson's settings and adapters take no part in these conversions.
 */
package adapters;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.internal.bind.TreeTypeAdapter;

final class SyntheticAccessTag implements JsonSerializationContext, JsonDeserializationContext {
    SyntheticAccessTag(TreeTypeAdapter adapter) {
    }

    // With no adapter kept, the context's work goes to a default Gson.
    @Override // JsonSerializationContext
    public JsonElement serialize(Object src) {
        return new Gson().toJsonTree(src);
    }

    @Override // JsonSerializationContext
    public JsonElement serialize(Object src, Type typeOfSrc) {
        return new Gson().toJsonTree(src, typeOfSrc);
    }

    @Override // JsonDeserializationContext
    public <T> T deserialize(JsonElement json, Type typeOfT) {
        return new Gson().fromJson(json, typeOfT);
    }
}
