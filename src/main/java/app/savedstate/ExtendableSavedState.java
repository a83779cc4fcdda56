/*
 * Holds a view's own saved state plus a map of named Bundles, so several parts can each keep their
 * state under a string key. writeToParcel flattens the map into a count, a key array and a Bundle
 * array. The parcel constructor reads them back in that same order and rebuilds the map, pairing
 * each key with the Bundle at the same index.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    public final SimpleArrayMap<String, Bundle> states;

    @Override
    public String toString() {
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
    }

    @Override // androidx.customview.view.AbsSavedState, android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // The parent state goes first, so the parcel constructor's super call consumes it before
        // the count is read.
        super.writeToParcel(parcel, flags);
        int size = this.states.size();
        parcel.writeInt(size);
        String[] keys = new String[size];
        Bundle[] values = new Bundle[size];
        for (int i = 0; i < size; i++) {
            keys[i] = this.states.keyAt(i);
            values[i] = this.states.valueAt(i);
        }
        parcel.writeStringArray(keys);
        parcel.writeTypedArray(values, 0);
    }

    private ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // Both arrays are sized from this count, and the reads must fill them with exactly as many
        // entries as were written.
        int size = source.readInt();
        String[] keys = new String[size];
        source.readStringArray(keys);
        Bundle[] bundles = new Bundle[size];
        source.readTypedArray(bundles, Bundle.CREATOR);
        // Presized to the count, so the puts below do not grow the map; a repeated key would keep
        // only its last Bundle.
        this.states = new SimpleArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            this.states.put(keys[i], bundles[i]);
        }
    }

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        this.states = new SimpleArrayMap<>();
    }

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new ClassLoaderCreator<>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel source) {
            // This path has no class loader, so the super constructor gets null.
            return new ExtendableSavedState(source, null);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel source, ClassLoader loader) {
            return new ExtendableSavedState(source, loader);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };
}
