/*
 * Integer resource identifiers for attributes, held as static constants.
 */
package app.res2;

public final class AttrIds {
    /**
     * alpha is assigned in the static block, so it is not a compile-time constant. Other classes
     * read it at run time instead of inlining it, and it cannot be a switch case label.
     */
    public static final int alpha;
    public static final int font = 2130903193;
    public static final int fontProviderAuthority = 2130903195;
    public static final int fontProviderCerts = 2130903196;
    public static final int fontProviderFetchStrategy = 2130903197;
    public static final int fontProviderFetchTimeout = 2130903198;
    public static final int fontProviderPackage = 2130903199;
    public static final int fontProviderQuery = 2130903200;
    public static final int fontStyle = 2130903201;
    public static final int fontVariationSettings = 2130903202;
    public static final int fontWeight = 2130903203;
    public static final int ttcIndex = 2130903386;

    static {
        alpha = 2130903083;
    }
}
