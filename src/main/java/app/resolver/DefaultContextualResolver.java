/*
 * Answers serializer lookups from five maps that are fixed at construction. resolveValue and
 * resolveNamed first try an exact registration under the base-class key, then fall back to that
 * key's default callback. resolveContextual applies the key's callback to the type-argument
 * serializers, and addListener replays the stored entries to a listener. The maps are kept as
 * passed in, not copied, and nothing here changes them. A missing key or entry at any step gives
 * null rather than an exception.
 */
package app.resolver;

import java.util.List;
import java.util.Map;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.KClass;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationStrategy;

/**
 * Resolver that looks every answer up in five maps, keyed by class:
 * contextual callbacks (given the type-argument serializers, they return a serializer),
 * serializers per base class and actual class, default callbacks per base class for values,
 * serializers per base class and serial name, and default callbacks per base class for names.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
final class DefaultContextualResolver extends ContextualResolver {
    // Keyed by the class asked for. Each callback takes the list of type-argument serializers and
    // returns the serializer to use.
    private final Map<KClass<?>, Function1> contextualCallbacks;
    // The outer key is the base class; the inner key is the exact runtime class of a value.
    private final Map<KClass<?>, Map<KClass<?>, KSerializer<?>>> valueResolutions;
    // Consulted by resolveValue only after the exact-class lookup found nothing; the callback
    // receives the value itself.
    private final Map<KClass<?>, Function1> defaultValueCallbacks;
    // The outer key is the base class; the inner key is the serial name read from input.
    private final Map<KClass<?>, Map<String, KSerializer<?>>> namedResolutions;
    // Consulted by resolveNamed only after the name lookup found nothing; the callback receives a
    // name that no serializer was registered under.
    private final Map<KClass<?>, Function1> defaultNamedCallbacks;

    DefaultContextualResolver(Map<KClass<?>, Function1> contextualCallbacks,
                              Map<KClass<?>, Map<KClass<?>, KSerializer<?>>> valueResolutions,
                              Map<KClass<?>, Function1> defaultValueCallbacks,
                              Map<KClass<?>, Map<String, KSerializer<?>>> namedResolutions,
                              Map<KClass<?>, Function1> defaultNamedCallbacks) {
        super((DefaultConstructorMarker) null);
        this.contextualCallbacks = contextualCallbacks;
        this.valueResolutions = valueResolutions;
        this.defaultValueCallbacks = defaultValueCallbacks;
        this.namedResolutions = namedResolutions;
        this.defaultNamedCallbacks = defaultNamedCallbacks;
    }

    /**
     * The serializer registered under the key for the value's own class, else the key's default
     * callback applied to the value; null when the value is not an instance of the key.
     */
    @Override
    public SerializationStrategy resolveValue(KClass key, Object value) {
        // A null value is not an instance of any class, so this check also keeps value.getClass()
        // below from running on null.
        if (!key.isInstance(value)) {
            return null;
        }
        Map<KClass<?>, KSerializer<?>> byClass = this.valueResolutions.get(key);
        // The lookup uses the value's exact runtime class. A value of a subclass of a registered
        // class finds no entry here and goes on to the default callback.
        KSerializer registered = byClass != null ? byClass.get(JvmClassMappingKt.getKotlinClass(value.getClass())) : null;
        if (registered != null) {
            return registered;
        }
        Function1 callback = this.defaultValueCallbacks.get(key);
        // With neither an exact registration nor a callback for the key, the result is null.
        return callback != null ? (SerializationStrategy) callback.invoke(value) : null;
    }

    /**
     * The serializer registered under the key for the name, else the key's default callback
     * applied to the name.
     */
    @Override
    public DeserializationStrategy resolveNamed(KClass key, String name) {
        // Unlike resolveValue, there is no instance check here: the key alone selects the name
        // map.
        Map<String, KSerializer<?>> byName = this.namedResolutions.get(key);
        KSerializer registered = byName != null ? byName.get(name) : null;
        if (registered != null) {
            return registered;
        }
        Function1 callback = this.defaultNamedCallbacks.get(key);
        return callback != null ? (DeserializationStrategy) callback.invoke(name) : null;
    }

    /**
     * Reports the contextual callbacks as added, each serializer per base and actual class as a
     * replaced resolution, and the default callbacks as removed. The by-name map holds the same
     * serializers under their names, so it is not reported again.
     */
    @Override
    public void addListener(ResolverListener listener) {
        // The listener is called in a fixed order: contextual callbacks first, then each
        // base/actual-class pair, then the two default-callback maps. Within each map the order is
        // that of its entry iteration.
        for (Map.Entry<KClass<?>, Function1> entry : this.contextualCallbacks.entrySet()) {
            listener.onAdded(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<KClass<?>, Map<KClass<?>, KSerializer<?>>> base : this.valueResolutions.entrySet()) {
            for (Map.Entry<KClass<?>, KSerializer<?>> entry : base.getValue().entrySet()) {
                listener.onReplaced(base.getKey(), entry.getKey(), entry.getValue());
            }
        }
        // Value and name default callbacks go through the same onRemoved call, so the call alone
        // does not tell the listener which map an entry came from.
        for (Map.Entry<KClass<?>, Function1> entry : this.defaultValueCallbacks.entrySet()) {
            listener.onRemoved(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<KClass<?>, Function1> entry : this.defaultNamedCallbacks.entrySet()) {
            listener.onRemoved(entry.getKey(), entry.getValue());
        }
    }

    /** The key's contextual callback applied to the type-argument serializers, or null. */
    @Override
    public KSerializer resolveContextual(KClass key, List values) {
        // The list is passed to the callback unchanged; a key with no callback gives null.
        Function1 callback = this.contextualCallbacks.get(key);
        return callback != null ? (KSerializer) callback.invoke(values) : null;
    }
}
