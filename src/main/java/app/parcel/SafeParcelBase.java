/*
 * Fixes describeContents at 0 for every SafeParcelable subclass, declaring no file descriptors.
 */
package app.parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public abstract class SafeParcelBase implements SafeParcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
