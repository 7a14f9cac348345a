package app.format;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.google.gson.annotations.SerializedName;

/**
 * Writes an item as JSON. prepare() names each field by its SerializedName (its own name without
 * one); build() fixes that setup for format().
 */
public class ItemFormatter {
    private final GsonBuilder builder = new GsonBuilder();
    private Gson gson;

    public void prepare() {
        builder.setFieldNamingStrategy(field -> {
            SerializedName alias = field.getAnnotation(SerializedName.class);
            return alias == null ? field.getName() : alias.value();
        });
    }

    public ItemFormatter build() {
        gson = builder.create();
        return this;
    }

    public String format(Object item) {
        return gson.toJson(item);
    }
}
