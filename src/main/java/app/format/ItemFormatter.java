package app.format;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.annotation.FieldAlias;

/**
 * Writes an item as JSON. prepare() names each field by its FieldAlias (its own name without
 * one); build() fixes that setup for format().
 */
public class ItemFormatter {
    private final GsonBuilder builder = new GsonBuilder();
    private Gson gson;

    public void prepare() {
        builder.setFieldNamingStrategy(field -> {
            FieldAlias alias = field.getAnnotation(FieldAlias.class);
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
