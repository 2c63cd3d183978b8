/*
 * Holds one announcement's text, image, link, size, type and close flag, all as strings, and
 * carries them across a Parcel. The parcel constructor must read the eight strings in exactly the
 * order writeToParcel writes them. Most getters pass their field through retString, while width
 * and height fall back to "200" when empty.
 */
package com.valtavo.msdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Data holder for one announcement. It is populated through its setters or rebuilt from a Parcel
 * through CREATOR.
 */
public class AnnouncementModel extends BaseModel implements Parcelable {
  private String title;
  private String content;
  private String image;
  private String url;
  private String width;
  private String height;
  private String type;
  private String can_close;

  public AnnouncementModel() {}

  /**
   * The read order is title, content, image, url, width, height, type, can_close. Adding or moving
   * a field means changing writeToParcel the same way, or every later field will be read into the
   * wrong slot.
   */
  protected AnnouncementModel(Parcel in) {
    title = in.readString();
    content = in.readString();
    image = in.readString();
    url = in.readString();
    width = in.readString();
    height = in.readString();
    type = in.readString();
    can_close = in.readString();
  }

  public static final Creator<AnnouncementModel> CREATOR =
      new Creator<AnnouncementModel>() {
        @Override
        public AnnouncementModel createFromParcel(Parcel in) {
          return new AnnouncementModel(in);
        }

        @Override
        public AnnouncementModel[] newArray(int size) {
          return new AnnouncementModel[size];
        }
      };

  /**
   * The close flag is kept as a string rather than a boolean, so callers compare the text
   * themselves.
   */
  public String getCan_close() {
    return retString(can_close);
  }

  public String getContent() {
    return retString(content);
  }

  /**
   * Both null and "" give "200". For example, a height set to "" reads back as "200", while "350"
   * is returned unchanged.
   */
  public String getHeight() {
    return TextUtils.isEmpty(height) ? "200" : height;
  }

  public String getImage() {
    return retString(image);
  }

  public String getTitle() {
    return retString(title);
  }

  public String getType() {
    return retString(type);
  }

  public String getUrl() {
    return retString(url);
  }

  /**
   * Uses the same "200" fallback as getHeight.
   */
  public String getWidth() {
    return TextUtils.isEmpty(width) ? "200" : width;
  }

  public void setCan_close(String can_close) {
    this.can_close = can_close;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setHeight(String height) {
    this.height = height;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setWidth(String width) {
    this.width = width;
  }

  /**
   * Prints the raw fields, so an unset width shows as null here even though getWidth returns
   * "200".
   */
  @Override
  public String toString() {
    return "AnnouncementModel{"
        + "title='"
        + title
        + '\''
        + ", content='"
        + content
        + '\''
        + ", image='"
        + image
        + '\''
        + ", url='"
        + url
        + '\''
        + ", width='"
        + width
        + '\''
        + ", height='"
        + height
        + '\''
        + ", type='"
        + type
        + '\''
        + ", can_close='"
        + can_close
        + '\''
        + '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes the eight fields in the order the Parcel constructor reads them. A null string survives
   * the round trip as null.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(title);
    dest.writeString(content);
    dest.writeString(image);
    dest.writeString(url);
    dest.writeString(width);
    dest.writeString(height);
    dest.writeString(type);
    dest.writeString(can_close);
  }
}
