/*
 * Refers to a scan file by a path relative to the app's external files directory and can be passed
 * between Android components as a Parcelable. Only the relative path is stored; the absolute path
 * is rebuilt from the given Context on each call.
 */
package com.mimevan.handring.storage;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.thegrizzlylabs.geniusscan.sdk.core.Scan;

import java.io.File;

public class StoredScanFile implements Parcelable, Scan {

    private String filePath;

    public StoredScanFile(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String getAbsolutePath(Context context) {
        // The path is resolved each time, so the result follows whatever directory
        // getExternalFilesDir returns when called.
        return new File(context.getExternalFilesDir(null), this.filePath).getAbsolutePath();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes exactly one string, which the private Parcel constructor reads back; both sides
        // must change together.
        parcel.writeString(this.filePath);
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<StoredScanFile> CREATOR = new Creator<StoredScanFile>() {

        @Override
        public StoredScanFile createFromParcel(Parcel parcel) {
            return new StoredScanFile(parcel);
        }

        @Override
        public StoredScanFile[] newArray(int size) {
            return new StoredScanFile[size];
        }
    };


    /**
     * Reads the same single string written by writeToParcel.
     */
    private StoredScanFile(Parcel parcel) {
        this.filePath = parcel.readString();
    }
}
