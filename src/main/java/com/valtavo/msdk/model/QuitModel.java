/*
 * Holds an image and a URL for the quit screen and carries them across a Parcel as two strings,
 * image first. It is the nested model that ConfigModel writes with writeParcelable and reads back
 * through this CREATOR.
 */
package com.valtavo.msdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QuitModel extends BaseModel implements Parcelable {

  private String image;
  private String url;

  public QuitModel() {}

  public QuitModel(String image, String url) {
    this.image = image;
    this.url = url;
  }

  /**
   * Builds the instance with the no-argument constructor and sets the fields directly, reading
   * image then url to match writeToParcel.
   */
  public static final Creator<QuitModel> CREATOR =
      new Creator<QuitModel>() {
        @Override
        public QuitModel createFromParcel(Parcel in) {
          QuitModel quitModel = new QuitModel();
          quitModel.image = in.readString();
          quitModel.url = in.readString();
          return quitModel;
        }

        @Override
        public QuitModel[] newArray(int size) {
          return new QuitModel[size];
        }
      };

  /**
   * Both getters pass through retString.
   */
  public String getImage() {
    return retString(image);
  }

  public String getUrl() {
    return retString(url);
  }

  public void setImage(String image) {
    this.image = image;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(image);
    dest.writeString(url);
  }
}
