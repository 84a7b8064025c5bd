/*
 * Holds an article's preview fields and passes them between Android components as a Parcelable;
 * Empty gives every field a non-null default, either "" or 0.
 */
package com.dordetro.mediamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.dordetro.lazymedia.Utils;

public class MediaArticlePreview implements Parcelable {
  public String id;
  public String title;
  public String description;
  public String thumb_url;
  public String info_short;
  public String info;
  public Integer comments;
  public Integer articles;

  public MediaArticlePreview() {
    Empty();
  }

  /**
   * Empty runs first, so fields not passed in keep their defaults.
   */
  public MediaArticlePreview(String _id, String _title, String _thumb_url, Integer _articles) {
    Empty();
    this.id=_id;
    this.title=_title;
    this.thumb_url=_thumb_url;
    this.articles=_articles;
  }

  public void Empty() {
    this.id="";
    this.title="";
    this.description="";
    this.thumb_url="";
    this.info_short="";
    this.info="";
    this.comments=0;
    this.articles=0;
  }

  /**
   * Depends on id and title being non-null, which Empty ensures unless a caller later assigns
   * null.
   */
  public boolean isValid() {
    return !this.title.equals("") && !this.id.equals("");
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The private constructor reads values in exactly this order, so both must change together;
   * writeInt unboxes comments and articles, so they must not be null here.
   */
  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(id);
    parcel.writeString(title);
    parcel.writeString(description);
    parcel.writeString(thumb_url);
    parcel.writeString(info_short);
    parcel.writeInt(comments);
    parcel.writeInt(articles);
  }

  public static final Parcelable.Creator<MediaArticlePreview> CREATOR
    = new Parcelable.Creator<MediaArticlePreview>() {
    public MediaArticlePreview createFromParcel(Parcel in) {
      return new MediaArticlePreview(in);
    }

    public MediaArticlePreview[] newArray(int size) {
      return new MediaArticlePreview[size];
    }
  };

  private MediaArticlePreview(Parcel parcel){
    id=parcel.readString();
    title=parcel.readString();
    description=parcel.readString();
    thumb_url=parcel.readString();
    info_short=parcel.readString();
    comments = parcel.readInt();
    articles = parcel.readInt();
  }

  /**
   * Applies Utils.substringTo for '/', '(', '[' and '-' in turn, each on the previous result; it
   * works on the argument, not on the title field.
   */
  public String getShortTitle(String title) {
    return Utils.substringTo(Utils.substringTo(Utils.substringTo(Utils.substringTo(title,'/'),'('),'['),'-');
  }
}
