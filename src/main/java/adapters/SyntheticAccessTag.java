package adapters;

import json.JsonDeserializationContext;
import json.JsonSerializationContext;

/**
 * The constructor discards its adapter argument, so instances hold no state.
 */
final class SyntheticAccessTag implements JsonSerializationContext, JsonDeserializationContext {
    SyntheticAccessTag(TreeTypeAdapter adapter) {
    }
}
