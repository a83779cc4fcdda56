/*
 * Holds one shared resolver built from five empty maps, created once in the static initializer and
 * returned by getEmptyResolver.
 */
package app.resolver;

import kotlin.collections.MapsKt;

public abstract class ResolverHolder {
    private static final ContextualResolver EMPTY_RESOLVER;

    public static final ContextualResolver getEmptyResolver() {
        return EMPTY_RESOLVER;
    }

    static {
        EMPTY_RESOLVER = new DefaultContextualResolver(MapsKt.emptyMap(), MapsKt.emptyMap(), MapsKt.emptyMap(), MapsKt.emptyMap(), MapsKt.emptyMap());
    }
}
