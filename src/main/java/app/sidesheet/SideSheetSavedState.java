/*
 * Saved view state that records behavior.h as an int on top of the superclass state. writeToParcel
 * writes it after the superclass data, and the parcel constructor reads it back in that same
 * order. The write and read sequences therefore must stay aligned when fields are added.
 */
package app.sidesheet;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import androidx.appcompat.widget.g3_2;

import com.google.android.material.sidesheet.SideSheetBehavior;

import app.state.SavedStateBase;

/**
 * {@link Parcelable} implementation
 */
public final class SideSheetSavedState extends SavedStateBase {
    public static final Parcelable.Creator CREATOR = new g3_2(9);

    public SideSheetSavedState(AbsSavedState superState, SideSheetBehavior behavior) {
        super(superState);
        this.state = behavior.h;
    }

    public final int state;

    public SideSheetSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        this.state = parcel.readInt();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.state);
    }
}
