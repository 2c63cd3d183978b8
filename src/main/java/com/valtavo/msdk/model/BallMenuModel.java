/*
 * Describes one entry of a floating menu: its name, visibility flag, base URL, icon, selected icon
 * and badge count. The entry is carried across a Parcel as string, int, string, string, int,
 * string, and the parcel constructor and writeToParcel must keep that exact order. The getters
 * return the ints as stored; the strings pass through retString, except selected_icon, which is
 * returned raw.
 */
package com.valtavo.msdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BallMenuModel extends BaseModel implements Parcelable {

  private String menu_name;
  /**
   * The visibility flag is kept as an int and defaults to 0 when it is not set or read.
   */
  private int is_show;
  private String base_url;
  private String icon;
  /**
   * An integer badge value that defaults to 0.
   */
  private int badge;
  private String selected_icon;

  public BallMenuModel() {}

  /**
   * Mixes strings and ints, so a mismatch with writeToParcel's order reads bytes as the wrong
   * type, not just into the wrong field.
   */
  protected BallMenuModel(Parcel in) {
    menu_name = in.readString();
    is_show = in.readInt();
    base_url = in.readString();
    icon = in.readString();
    badge = in.readInt();
    selected_icon = in.readString();
  }

  public static final Creator<BallMenuModel> CREATOR =
      new Creator<BallMenuModel>() {
        @Override
        public BallMenuModel createFromParcel(Parcel in) {
          return new BallMenuModel(in);
        }

        @Override
        public BallMenuModel[] newArray(int size) {
          return new BallMenuModel[size];
        }
      };

  public int getBadge() {
    return badge;
  }

  public String getBase_url() {
    return retString(base_url);
  }

  public String getIcon() {
    return retString(icon);
  }

  public int getIs_show() {
    return is_show;
  }

  public String getMenu_name() {
    return retString(menu_name);
  }

  /**
   * Returned without retString, so it can be null while getIcon goes through retString.
   */
  public String getSelected_icon() {
    return selected_icon;
  }

  public void setBadge(int badge) {
    this.badge = badge;
  }

  public void setBase_url(String base_url) {
    this.base_url = base_url;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public void setIs_show(int is_show) {
    this.is_show = is_show;
  }

  public void setMenu_name(String menu_name) {
    this.menu_name = menu_name;
  }

  public void setSelected_icon(String selected_icon) {
    this.selected_icon = selected_icon;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Must mirror the read order in the Parcel constructor exactly.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(menu_name);
    dest.writeInt(is_show);
    dest.writeString(base_url);
    dest.writeString(icon);
    dest.writeInt(badge);
    dest.writeString(selected_icon);
  }
}
