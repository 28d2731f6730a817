/* Stand-in for the com.wildma.pictureselector library (not served here): the picked picture
 * handed back under the extra "picture_result": its content uri, a readable file path for it and
 * whether it was cropped (never, in this stand-in). */
package com.wildma.pictureselector;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PictureBean implements Parcelable {
    private final String path;
    private final Uri uri;
    private final boolean cut;

    public PictureBean(String path, Uri uri, boolean cut) {
        this.path = path;
        this.uri = uri;
        this.cut = cut;
    }

    /** Absolute path of a readable file with the picture, or null if none could be made. */
    public String getPath() {
        return path;
    }

    /** The uri the system picker returned. */
    public Uri getUri() {
        return uri;
    }

    public boolean isCut() {
        return cut;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeParcelable(uri, flags);
        dest.writeInt(cut ? 1 : 0);
    }

    public static final Creator<PictureBean> CREATOR = new Creator<PictureBean>() {
        @Override
        public PictureBean createFromParcel(Parcel in) {
            String path = in.readString();
            Uri uri = in.readParcelable(Uri.class.getClassLoader());
            boolean cut = in.readInt() != 0;
            return new PictureBean(path, uri, cut);
        }

        @Override
        public PictureBean[] newArray(int size) {
            return new PictureBean[size];
        }
    };
}
