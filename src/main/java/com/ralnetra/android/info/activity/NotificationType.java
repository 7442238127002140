package com.ralnetra.android.info.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether a failed QLI delete shows a status-bar notification; sent as an intent extra.
 * Parcelled by constant name.
 */
public enum NotificationType implements Parcelable {
    SHOW, DO_NOT_SHOW;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Parcelable.Creator<NotificationType> CREATOR = new Parcelable.Creator<NotificationType>() {
        public NotificationType createFromParcel(Parcel source) {
            return Enum.valueOf(NotificationType.class, source.readString());
        }

        public NotificationType[] newArray(int size) {
            return new NotificationType[size];
        }
    };
}
