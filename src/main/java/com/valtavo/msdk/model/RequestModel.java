/*
 * Describes one outgoing request: its URL, parameter map, tag, request time, a count and an id.
 * Only uuid, url, tag, times and count cross a Parcel, in that order, so params are not part of
 * it. getParams creates and keeps an empty map on first use. As a result, a copy rebuilt from a
 * Parcel, or one built with null params, still returns a usable map.
 */
package com.valtavo.msdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 请求模型
 */
public class RequestModel extends BaseModel implements Parcelable {
  private String uuid;
  private String url;
  /**
   * Not written to or read from the Parcel, so it is null after unparcelling until getParams fills
   * it.
   */
  private HashMap<String, String> params;
  private String tag;
  /**
   * Defaults to 0 when it is not given to the constructor or read from a Parcel.
   */
  private long times = 0; // 当次请求的时间
  private int count;
  public RequestModel() {}

  /**
   * Reads uuid, url, tag, times and count in the order writeToParcel writes them. params stays
   * null here.
   */
  protected RequestModel(Parcel in) {
    uuid = in.readString();
    url = in.readString();
    tag = in.readString();
    times = in.readLong();
    count = in.readInt();
  }

  /**
   * Does not set uuid, which stays null until setUuid is called.
   */
  public RequestModel(String url, HashMap<String, String> params, String tag, long times,int count) {
    this.url = url;
    this.params = params;
    this.tag = tag;
    this.times = times;
    this.count = count;
  }

  public static final Creator<RequestModel> CREATOR =
      new Creator<RequestModel>() {
        @Override
        public RequestModel createFromParcel(Parcel in) {
          return new RequestModel(in);
        }

        @Override
        public RequestModel[] newArray(int size) {
          return new RequestModel[size];
        }
      };

  public int getCount() {
    return count;
  }

  /**
   * The empty map is stored back into the field, so entries that a caller puts into the returned
   * map persist on this object.
   */
  public HashMap<String, String> getParams() {
    if(params==null){
      params = new HashMap<>();
    }
    return params;
  }

  public String getTag() {
    return retString(tag);
  }

  public long getTimes() {
    return times;
  }

  public String getUrl() {
    return retString(url);
  }

  public String getUuid() {
    return retString(uuid);
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setParams(HashMap<String, String> params) {
    this.params = params;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public void setTimes(long times) {
    this.times = times;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The long and the int are written after the three strings, and the constructor reads them in
   * that same order.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(uuid);
    dest.writeString(url);
    dest.writeString(tag);
    dest.writeLong(times);
    dest.writeInt(count);
  }
}
