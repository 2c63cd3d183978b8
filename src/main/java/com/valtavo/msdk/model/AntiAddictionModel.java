/*
 * Holds one anti-addiction prompt, made of its alert text, an integer quit flag and an hour
 * string, and carries it across a Parcel. CREATOR rebuilds an instance through the no-argument
 * constructor and assigns the fields in the same order writeToParcel writes them: string, int,
 * string.
 */
package com.valtavo.msdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 防沉迷模型
 */
public class AntiAddictionModel extends BaseModel implements Parcelable {

  // 防沉迷提示语
  private String alert_text;
  /**
   * Kept as an int rather than a boolean and defaults to 0; the getter returns it as is.
   */
  private int is_quit;
  private String hour;

  public AntiAddictionModel() {}

  public AntiAddictionModel(String alert_text, int is_quit, String hour) {
    this.alert_text = alert_text;
    this.is_quit = is_quit;
    this.hour = hour;
  }

  public static final Creator<AntiAddictionModel> CREATOR =
      new Creator<AntiAddictionModel>() {
        @Override
        public AntiAddictionModel createFromParcel(Parcel in) {
          // The fields are set directly here instead of through a Parcel constructor. The read
          // order must match writeToParcel.
          AntiAddictionModel antiAddictionModel = new AntiAddictionModel();
          antiAddictionModel.alert_text = in.readString();
          antiAddictionModel.is_quit = in.readInt();
          antiAddictionModel.hour = in.readString();
          return antiAddictionModel;
        }

        @Override
        public AntiAddictionModel[] newArray(int size) {
          return new AntiAddictionModel[size];
        }
      };

  public String getAlert_text() {
    return retString(alert_text);
  }

  /**
   * Returned raw, so it may be null, unlike getAlert_text, which passes through retString.
   */
  public String getHour() {
    return hour;
  }

  public int getIs_quit() {
    return is_quit;
  }

  public void setAlert_text(String alert_text) {
    this.alert_text = alert_text;
  }

  public void setHour(String hour) {
    this.hour = hour;
  }

  public void setIs_quit(int is_quit) {
    this.is_quit = is_quit;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(alert_text);
    dest.writeInt(is_quit);
    dest.writeString(hour);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
