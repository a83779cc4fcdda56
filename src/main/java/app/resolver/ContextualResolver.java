package app.resolver;

import resolution.ContextualResolution;
import resolution.NamedResolution;
import resolution.ResolvedValue;

import collections.ListFactory;

import java.util.List;

import jvm.ConstructorMarker;

import reflect.TargetClass;

/**
 * The public constructor only takes a marker and delegates to the private no-arg constructor.
 */
public abstract class ContextualResolver {
    public ContextualResolver(ConstructorMarker marker) {
        this();
    }

    private ContextualResolver() {}

    public abstract ResolvedValue resolveValue(TargetClass key, Object value);

    public abstract NamedResolution resolveNamed(TargetClass key, String name);

    public abstract void addListener(ResolverListener listener);

    public abstract ContextualResolution resolveContextual(TargetClass key, List values);

    // Default-argument bridge: bit 2 of the mask means the values list was omitted
    public static ContextualResolution getContextual$default(ContextualResolver resolver, TargetClass key, List values, int mask, Object marker) {
        // A non-null marker signals a super call with defaults, which is rejected.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getContextual");
        } else {
            if ((mask & 2) != 0) {
                values = ListFactory.emptyList();
            }

            return resolver.resolveContextual(key, values);
        }
    }
}
