/*
 * Holds one review's info line, title and text and can be written to and read back from a Parcel;
 * isValid treats empty review text as no review.
 */
package com.dordetro.mediamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaReview  implements Parcelable {

    public String title;
    public String info;
    public String review;

    /**
     * Fields start as empty strings, so a new review is not valid until its text is set.
     */
    public MediaReview() { Empty(); }

    public MediaReview(String _info, String _title, String _review) {
        Empty();
        info = _info;
        title = _title;
        review = _review;
    }

    public void Empty(){
        info = "";
        title = "";
        review = "";
    }

    public boolean isValid() { return !review.equals(""); };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order info, title, review must match the read order in the Parcel constructor,
        // or the fields come back swapped.
        parcel.writeString(info);
        parcel.writeString(title);
        parcel.writeString(review);
    }

    public static final Creator<MediaReview> CREATOR = new Creator<MediaReview>() {
        public MediaReview createFromParcel(Parcel in) {
            return new MediaReview(in);
        }

        public MediaReview[] newArray(int size) {
            return new MediaReview[size];
        }
    };

    private MediaReview(Parcel parcel) {
        //from parcelable
        info = parcel.readString();
        title = parcel.readString();
        review = parcel.readString();
    }
}
