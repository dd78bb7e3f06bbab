/*
 * Saved view state holding three ints that are written to a Parcel after the parent view state and
 * read back in the same order; the CREATOR rebuilds it through the Parcel constructor.
 */
package com.rd.draw.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class PositionSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<PositionSavedState> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new PositionSavedState(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new PositionSavedState[i];
        }
    };
    /**
     * The three ints travel in the order c, d, e, and the Parcel constructor and writeToParcel
     * must keep that order, since a Parcel carries no field names.
     */
    private int c;
    private int d;
    private int e;

    public PositionSavedState(Parcelable superState) {
        super(superState);
    }

    /**
     * Constructor called from {@link PositionSavedState#CREATOR}
     */
    PositionSavedState(Parcel in) {
        // The parent state is read first, matching writeToParcel, which calls super before writing
        // its own ints.
        super(in);
        c = in.readInt();
        d = in.readInt();
        e = in.readInt();
    }

    public int a() {
        return e;
    }

    public int b() {
        return c;
    }

    public void d(int value) {
        this.e = value;
    }

    public int c() {
        return d;
    }

    public void e(int value) {
        this.c = value;
    }

    public void f(int value) {
        this.d = value;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(c);
        out.writeInt(d);
        out.writeInt(e);
    }
}
