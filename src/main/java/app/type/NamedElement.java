package app.type;

/**
 * Anything with a name, as app.model.VersionedItem.printName reads it.
 */
public interface NamedElement {
    String name();
}
