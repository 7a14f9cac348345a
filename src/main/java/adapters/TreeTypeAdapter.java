package adapters;

/**
 * Named by SyntheticAccessTag's constructor, which discards it; no member is used.
 */
final class TreeTypeAdapter {
}
