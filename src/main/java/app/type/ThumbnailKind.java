package app.type;

/**
 * The kind of an item's result; app.model.BaseItem falls back to UNKNOWN for any name it does not
 * know. No other constant is named by the code.
 */
public enum ThumbnailKind {
    UNKNOWN
}
