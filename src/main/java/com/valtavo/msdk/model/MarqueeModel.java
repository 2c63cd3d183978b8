/*
 * Holds the settings for one scrolling marquee message and carries them across a Parcel. Those
 * settings are a date range and a time range as strings, a repeat count, an interval, x and y
 * offsets, the content, a link, an update stamp and an open flag. The Parcel constructor and
 * writeToParcel follow the same twelve-value order, and the flag travels as a single byte. The
 * string getters pass through retString, while the ints and the flag are returned as stored and
 * default to 0 or false.
 */
package com.valtavo.msdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MarqueeModel extends BaseModel implements Parcelable {

  /**
   * The dates, times and update stamp are kept as plain strings. Nothing here parses or compares
   * them.
   */
  private String start_date;
  private String end_date;
  private String start_time;
  private String end_time;
  /**
   * An int repeat count that defaults to 0.
   */
  private int circle_times;
  /**
   * An int interval that defaults to 0. Nothing in this class gives its unit.
   */
  private int interval;
  /**
   * The y offset is declared and parcelled before x, so a new field placed between them must
   * follow that order on both sides.
   */
  private int distance_y;
  private int distance_x;
  private String content;
  private String link;
  private String updated_at;
  /**
   * Defaults to false. It is carried as a byte because the parcel code writes 1 or 0 and reads any
   * nonzero byte as true.
   */
  private boolean is_open;

  public MarqueeModel() {}

  /**
   * Layout is four strings, then four ints, then three strings, then is_open as a byte. distance_y
   * comes before distance_x. The constructor reads exactly the twelve values writeToParcel writes.
   */
  protected MarqueeModel(Parcel in) {
    start_date = in.readString();
    end_date = in.readString();
    start_time = in.readString();
    end_time = in.readString();
    circle_times = in.readInt();
    interval = in.readInt();
    distance_y = in.readInt();
    distance_x = in.readInt();
    content = in.readString();
    link = in.readString();
    updated_at = in.readString();
    // Any nonzero byte counts as open, so a value of 2 would also read as true.
    is_open = in.readByte() != 0;
  }

  public static final Creator<MarqueeModel> CREATOR =
      new Creator<MarqueeModel>() {
        @Override
        public MarqueeModel createFromParcel(Parcel in) {
          return new MarqueeModel(in);
        }

        @Override
        public MarqueeModel[] newArray(int size) {
          return new MarqueeModel[size];
        }
      };

  /**
   * Returned as stored, so an unset value reads as 0.
   */
  public int getCircle_times() {
    return circle_times;
  }

  public String getContent() {
    return retString(content);
  }

  /**
   * The x and y getters return their own fields even though the parcel stores them in y-then-x
   * order.
   */
  public int getDistance_x() {
    return distance_x;
  }

  public int getDistance_y() {
    return distance_y;
  }

  public String getEnd_date() {
    return retString(end_date);
  }

  public String getEnd_time() {
    return retString(end_time);
  }

  public int getInterval() {
    return interval;
  }

  public String getLink() {
    return retString(link);
  }

  public String getStart_date() {
    return retString(start_date);
  }

  public String getStart_time() {
    return retString(start_time);
  }

  public String getUpdated_at() {
    return retString(updated_at);
  }

  /**
   * The getter name comes from prefixing the field name is_open, which gives isIs_open.
   */
  public boolean isIs_open() {
    return is_open;
  }

  public void setCircle_times(int circle_times) {
    this.circle_times = circle_times;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setDistance_x(int distance_x) {
    this.distance_x = distance_x;
  }

  public void setDistance_y(int distance_y) {
    this.distance_y = distance_y;
  }

  public void setEnd_date(String end_date) {
    this.end_date = end_date;
  }

  public void setEnd_time(String end_time) {
    this.end_time = end_time;
  }

  public void setInterval(int interval) {
    this.interval = interval;
  }

  public void setIs_open(boolean is_open) {
    this.is_open = is_open;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public void setStart_date(String start_date) {
    this.start_date = start_date;
  }

  public void setStart_time(String start_time) {
    this.start_time = start_time;
  }

  public void setUpdated_at(String updated_at) {
    this.updated_at = updated_at;
  }

  /**
   * Prints the raw fields, so unset strings appear as null even where the getters go through
   * retString.
   */
  @Override
  public String toString() {
    return "MarqueeModel{"
        + "start_date='"
        + start_date
        + '\''
        + ", end_date='"
        + end_date
        + '\''
        + ", start_time='"
        + start_time
        + '\''
        + ", end_time='"
        + end_time
        + '\''
        + ", circle_times="
        + circle_times
        + ", interval="
        + interval
        + ", distance_y="
        + distance_y
        + ", distance_x="
        + distance_x
        + ", content='"
        + content
        + '\''
        + ", link='"
        + link
        + '\''
        + ", updated_at='"
        + updated_at
        + '\''
        + ", is_open="
        + is_open
        + '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Must keep the same twelve-value order as the Parcel constructor: four strings, four ints,
   * three strings, one byte.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(start_date);
    dest.writeString(end_date);
    dest.writeString(start_time);
    dest.writeString(end_time);
    dest.writeInt(circle_times);
    dest.writeInt(interval);
    dest.writeInt(distance_y);
    dest.writeInt(distance_x);
    dest.writeString(content);
    dest.writeString(link);
    dest.writeString(updated_at);
    // Encodes true as 1 and false as 0.
    dest.writeByte((byte) (is_open ? 1 : 0));
  }
}
