/*
 * Holds an identity-verification status code and a birth date string, and carries both across a
 * Parcel, the int first and then the string. getBirth passes through retString, while the status
 * is returned as stored and defaults to 0.
 */
package com.valtavo.msdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthenticationModel extends BaseModel implements Parcelable {

  // 实名认证状态
  private int identify_status;

  // 出生日期
  private String birth;

  public AuthenticationModel() {}

  public AuthenticationModel(int identify_status, String birth) {
    this.identify_status = identify_status;
    this.birth = birth;
  }

  /**
   * Reads the int before the string, matching writeToParcel. Swapping either side breaks the round
   * trip.
   */
  protected AuthenticationModel(Parcel in) {
    identify_status = in.readInt();
    birth = in.readString();
  }

  /**
   * The birth date is only stored as text. Nothing here parses or checks its format.
   */
  public String getBirth() {
    return retString(birth);
  }

  public int getIdentify_status() {
    return identify_status;
  }

  public void setBirth(String birth) {
    this.birth = birth;
  }

  public void setIdentify_status(int identify_status) {
    this.identify_status = identify_status;
  }

  public static final Creator<AuthenticationModel> CREATOR =
      new Creator<AuthenticationModel>() {
        @Override
        public AuthenticationModel createFromParcel(Parcel in) {
          return new AuthenticationModel(in);
        }

        @Override
        public AuthenticationModel[] newArray(int size) {
          return new AuthenticationModel[size];
        }
      };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(identify_status);
    dest.writeString(birth);
  }
}
