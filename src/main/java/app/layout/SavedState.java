/*
 * Saves per-child view state keyed by view id alongside the superclass state, so it can be written
 * to a Parcel and rebuilt from one in the same order.
 */
package app.layout;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import creators.SavedStateCreator;
import viewstate.BaseSavedState;

public final class SavedState extends BaseSavedState {

    public static final Parcelable.Creator<SavedState> CREATOR =
            new SavedStateCreator(6);
    public SparseArray childStates;

    public SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null childStates is written as a count of 0 with empty arrays, so reading it back
        // yields an empty SparseArray rather than null.
        final int N = childStates != null ? childStates.size() : 0;
        dest.writeInt(N);
        int[] ids = new int[N];
        Parcelable[] states = new Parcelable[N];
        for (int i = 0; i < N; i++) {
            ids[i] = childStates.keyAt(i);
            states[i] = (Parcelable) childStates.valueAt(i);
        }
        dest.writeIntArray(ids);
        dest.writeParcelableArray(states, flags);
    }

    public SavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        final int N = source.readInt();
        // The array is sized from the count read first, because readIntArray fills an existing
        // array whose length must match what was written.
        final int[] ids = new int[N];
        source.readIntArray(ids);
        final Parcelable[] states = source.readParcelableArray(loader);

        childStates = new SparseArray(N);
        for (int i = 0; i < N; i++) {
            childStates.append(ids[i], states[i]);
        }
    }
}
