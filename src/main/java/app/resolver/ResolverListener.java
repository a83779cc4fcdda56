/*
 * Callbacks fired when a class-keyed entry is added, replaced under a base class, or removed.
 */
package app.resolver;

import kotlin.jvm.functions.Function1;

import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;

public interface ResolverListener {
    void onAdded(KClass key, Function1 callback);

    void onReplaced(KClass baseKey, KClass key, KSerializer resolution);

    void onRemoved(KClass key, Function1 callback);
}
