/*
 * Carries a set of configuration values: URLs for password, agreement, payment, help, suggestions,
 * identity and heartbeat, along with naming, broadcast and badge settings, an interval, and a
 * nested QuitModel. The object is carried across a Parcel as a fixed sequence that the parcel
 * constructor and writeToParcel must both follow. That sequence is ten strings, then show_badge,
 * then status_interval as an int, then the nested QuitModel, then four more strings. Most string
 * getters pass through retString. agreement_content, force_identity_url, is_init_GDT and quitModel
 * are returned raw and may be null.
 */
package com.valtavo.msdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigModel extends BaseModel implements Parcelable {

  private String password_url;
  private String agreement_url;
  private String pay_url;
  private String use_randname;
  private String randname_prefix;
  private String broadcast;
  private String suggest_url;
  private String help_url;
  private String identity_url;
  private String heartbeat_url;
  /**
   * Declared before show_badge but written and read after it. The parcel order, not the order of
   * declaration, is what must match.
   */
  private int status_interval;
  private String show_badge;
  /**
   * Nested model sent with writeParcelable and rebuilt through QuitModel's CREATOR. A null value
   * is written as null and read back as null.
   */
  private QuitModel quitModel;
  private String service_url;// 客服地址
  private String is_init_GDT;// 广点通是否启动
  private String agreement_content;// 协议内容
  private String force_identity_url;// 强制实名认证地址

  public ConfigModel() {}

  /**
   * The read order is the ten URL and setting strings, then show_badge, then status_interval, then
   * quitModel, then service_url, is_init_GDT, agreement_content and force_identity_url. Any change
   * must be mirrored in writeToParcel.
   */
  protected ConfigModel(Parcel in) {
    password_url = in.readString();
    agreement_url = in.readString();
    pay_url = in.readString();
    use_randname = in.readString();
    randname_prefix = in.readString();
    broadcast = in.readString();
    suggest_url = in.readString();
    help_url = in.readString();
    identity_url = in.readString();
    heartbeat_url = in.readString();
    show_badge = in.readString();
    status_interval = in.readInt();
    // Uses QuitModel's class loader so that the nested parcelable's class can be found while
    // unparcelling.
    quitModel = in.readParcelable(QuitModel.class.getClassLoader());
    service_url = in.readString();
    is_init_GDT = in.readString();
    agreement_content = in.readString();
    force_identity_url = in.readString();
  }

  public static final Creator<ConfigModel> CREATOR =
      new Creator<ConfigModel>() {
        @Override
        public ConfigModel createFromParcel(Parcel in) {
          return new ConfigModel(in);
        }

        @Override
        public ConfigModel[] newArray(int size) {
          return new ConfigModel[size];
        }
      };

  /**
   * Returned without retString, so callers must handle null.
   */
  public String getAgreement_content() {
    return agreement_content;
  }

  public String getAgreement_url() {
    return retString(agreement_url);
  }

  public String getBroadcast() {
    return retString(broadcast);
  }

  /**
   * Returned raw, like getAgreement_content.
   */
  public String getForce_identity_url() {
    return force_identity_url;
  }

  public String getHeartbeat_url() {
    return retString(heartbeat_url);
  }

  public String getHelp_url() {
    return retString(help_url);
  }

  public String getIdentity_url() {
    return retString(identity_url);
  }

  /**
   * Returned raw and kept as a string rather than a boolean.
   */
  public String getIs_init_GDT() {
    return is_init_GDT;
  }

  public String getPassword_url() {
    return retString(password_url);
  }

  public String getPay_url() {
    return retString(pay_url);
  }

  /**
   * May be null if no quit model was set or parcelled.
   */
  public QuitModel getQuitModel() {
    return quitModel;
  }

  public String getRandname_prefix() {
    return retString(randname_prefix);
  }

  public String getService_url() {
    return retString(service_url);
  }

  public String getShow_badge() {
    return retString(show_badge);
  }

  /**
   * The getter and setter use camelCase while the field uses an underscore. The value defaults to
   * 0 when it is not set.
   */
  public int getStatusInterval() {
    return status_interval;
  }

  public String getSuggest_url() {
    return retString(suggest_url);
  }

  public String getUse_randname() {
    return retString(use_randname);
  }

  public void setAgreement_content(String agreement_content) {
    this.agreement_content = agreement_content;
  }

  public void setAgreement_url(String agreement_url) {
    this.agreement_url = agreement_url;
  }

  public void setBroadcast(String broadcast) {
    this.broadcast = broadcast;
  }

  public void setForce_identity_url(String force_identity_url) {
    this.force_identity_url = force_identity_url;
  }

  public void setHeartbeat_url(String heartbeat_url) {
    this.heartbeat_url = heartbeat_url;
  }

  public void setHelp_url(String help_url) {
    this.help_url = help_url;
  }

  public void setIdentity_url(String identity_url) {
    this.identity_url = identity_url;
  }

  public void setIs_init_GDT(String is_init_GDT) {
    this.is_init_GDT = is_init_GDT;
  }

  public void setPassword_url(String password_url) {
    this.password_url = password_url;
  }

  public void setPay_url(String pay_url) {
    this.pay_url = pay_url;
  }

  public void setQuitModel(QuitModel quitModel) {
    this.quitModel = quitModel;
  }

  public void setRandname_prefix(String randname_prefix) {
    this.randname_prefix = randname_prefix;
  }

  public void setService_url(String service_url) {
    this.service_url = service_url;
  }

  public void setShow_badge(String show_badge) {
    this.show_badge = show_badge;
  }

  public void setStatusInterval(int status_interval) {
    this.status_interval = status_interval;
  }

  public void setSuggest_url(String suggest_url) {
    this.suggest_url = suggest_url;
  }

  public void setUse_randname(String use_randname) {
    this.use_randname = use_randname;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Passes the caller's flags through to the nested QuitModel. The order must stay identical to
   * the Parcel constructor.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(password_url);
    dest.writeString(agreement_url);
    dest.writeString(pay_url);
    dest.writeString(use_randname);
    dest.writeString(randname_prefix);
    dest.writeString(broadcast);
    dest.writeString(suggest_url);
    dest.writeString(help_url);
    dest.writeString(identity_url);
    dest.writeString(heartbeat_url);
    dest.writeString(show_badge);
    dest.writeInt(status_interval);
    dest.writeParcelable(quitModel, flags);
    dest.writeString(service_url);
    dest.writeString(is_init_GDT);
    dest.writeString(agreement_content);
    dest.writeString(force_identity_url);
  }
}
