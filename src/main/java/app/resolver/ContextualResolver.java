/*
 * Abstract lookup of serializers keyed by class: by a runtime value, by a name, or contextually
 * with a list of type-argument serializers, plus registration of a listener. The static
 * getContextual$default supplies an empty list when the caller omitted the values argument, then
 * forwards to resolveContextual; it rejects a call that passes a marker.
 */
package app.resolver;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.SerializationStrategy;

import kotlin.collections.CollectionsKt;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.reflect.KClass;

public abstract class ContextualResolver {
    /**
     * The marker is ignored; this only delegates to the private constructor, so subclasses must be
     * built through it.
     */
    public ContextualResolver(DefaultConstructorMarker marker) {
        this();
    }

    private ContextualResolver() {}

    public abstract SerializationStrategy resolveValue(KClass key, Object value);

    public abstract DeserializationStrategy resolveNamed(KClass key, String name);

    public abstract void addListener(ResolverListener listener);

    public abstract KSerializer resolveContextual(KClass key, List values);

    // Default-argument bridge: bit 2 of the mask means the values list was omitted
    public static KSerializer getContextual$default(ContextualResolver resolver, KClass key, List values, int mask, Object marker) {
        // A non-null marker signals a super call with default arguments, which is refused instead
        // of being resolved.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getContextual");
        } else {
            if ((mask & 2) != 0) {
                values = CollectionsKt.emptyList();
            }

            return resolver.resolveContextual(key, values);
        }
    }
}
