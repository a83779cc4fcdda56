package app.resolver;

import callbacks.ResolverCallback;

import reflect.TargetClass;

import resolution.ContextualResolution;

/**
 * Receives resolver changes for a key: a callback added, a resolution replaced, or a callback
 * removed.
 */
public interface ResolverListener {
    void onAdded(TargetClass key, ResolverCallback callback);

    void onReplaced(TargetClass baseKey, TargetClass key, ContextualResolution resolution);

    void onRemoved(TargetClass key, ResolverCallback callback);
}
