package app.resolver;

import collections.EmptyCollections;

public abstract class ResolverHolder {
    private static final ContextualResolver EMPTY_RESOLVER;

    public static final ContextualResolver getEmptyResolver() {
        return EMPTY_RESOLVER;
    }

    static {
        // Built once at class load from five empty collections. Every caller gets this same
        // instance.
        EMPTY_RESOLVER = new DefaultContextualResolver(EmptyCollections.empty(), EmptyCollections.empty(), EmptyCollections.empty(), EmptyCollections.empty(), EmptyCollections.empty());
    }
}
