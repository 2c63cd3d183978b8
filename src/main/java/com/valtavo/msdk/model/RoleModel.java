/*
 * Holds a game role's server, role, VIP and balance data as seven strings and carries it between
 * Android components as a Parcelable. writeToParcel writes the fields in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two lists must
 * always change together. Getters route every field through retString inherited from BaseModel,
 * while toString prints the raw fields.
 */
package com.valtavo.msdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/** 角色数据 */
public class RoleModel extends BaseModel implements Parcelable{
	/**
	 * Every field is a String, including levels and the balance, so nothing here parses numbers or
	 * checks ranges.
	 */
	private String serverid;
	private String servername;
	private String roleid;
	private String rolename;
	private String rolelevel;
	private String viplevel;
	private String remainder;
	
	/**
	 * Leaves all seven fields null until the setters or the Parcel constructor fill them.
	 */
	public RoleModel() {}
	
	public RoleModel(String serverid, String servername, String roleid, String rolename, String rolelevel, String viplevel,
			String remainder) {
		super();
		this.serverid = serverid;
		this.servername = servername;
		this.roleid = roleid;
		this.rolename = rolename;
		this.rolelevel = rolelevel;
		this.viplevel = viplevel;
		this.remainder = remainder;
	}

	/**
	 * Reads must follow writeToParcel's order exactly. Since every field is a string, swapping two
	 * reads would not fail; it would silently put, say, the server name into serverid.
	 */
	protected RoleModel(Parcel in) {
		this.serverid = in.readString();
		this.servername = in.readString();
		this.roleid = in.readString();
		this.rolename = in.readString();
		this.rolelevel = in.readString();
		this.viplevel = in.readString();
		this.remainder = in.readString();
	}

	/** Describe the kinds of special objects contained in this Parcelable's marshaled representation
	 */
	@Override
	public int describeContents() {
		// Zero because the marshaled form holds only strings and no file descriptors.
		return 0;
	}

	public String getRemainder() {
		// Every getter returns the field through BaseModel's retString, not the raw value that
		// toString prints.
		return retString(remainder);
	}

	public String getRoleid() {
		return retString(roleid);
	}

	public String getRolelevel() {
		return retString(rolelevel);
	}

	public String getRolename() {
		return retString(rolename);
	}

	public String getServerid() {
		return retString(serverid);
	}

	public String getServername() {
		return retString(servername);
	}

	public String getViplevel() {
		return retString(viplevel);
	}

	/**
	 * @param remainder 保存角色剩余元宝数
	 */
	public void setRemainder(String remainder) {
		this.remainder = remainder;
	}

	/**
	 * @param roleid 保存角色ID
	 */
	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	/**
	 * @param rolelevel 保存角色等级
	 */
	public void setRolelevel(String rolelevel) {
		this.rolelevel = rolelevel;
	}

	/**
	 * @param rolename 保存角色名称
	 */
	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	/**
	 * @param serverid 保存区服ID
	 */
	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	/**
	 * @param servername 保存区服名称
	 */
	public void setServername(String servername) {
		this.servername = servername;
	}

	/**
	 * @param viplevel 保存vip等级
	 */
	public void setViplevel(String viplevel) {
		this.viplevel = viplevel;
	}

	/**
	 * 重写toString方法
	 */
	@Override
	public String toString() {
		// Uses the raw fields, so an unset field shows as the text null here.
		return "RoleModel [serverid=" + serverid + ", servername=" + servername + ", roleid=" + roleid + ", rolename=" + rolename + ", rolelevel="
				+ rolelevel + ", viplevel=" + viplevel + ", remainder=" + remainder + "]";
	}

	/** Flatten this object in to a Parcel
	 * @param dest The Parcel in which the object should be written.
	 * @param flags Additional flags about how the object should be written.
	 *            May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format, from serverid first to remainder last, and it must mirror
		// the Parcel constructor.
		dest.writeString(this.serverid);
		dest.writeString(this.servername);
		dest.writeString(this.roleid);
		dest.writeString(this.rolename);
		dest.writeString(this.rolelevel);
		dest.writeString(this.viplevel);
		dest.writeString(this.remainder);
	}

	/**
	 * Parcelable requires this static field named CREATOR; the framework uses it to rebuild
	 * RoleModel objects and arrays from a Parcel.
	 */
	public static final Creator<RoleModel> CREATOR = new Creator<RoleModel>() {
		/** Return a new instance of the Parcelable class instantiated from the Parcel.
		 * @param source The Parcel to read the object's data from.
		 * @return Returns a new instance of the Parcelable class.
		 */
		@Override
		public RoleModel createFromParcel(Parcel source) {
			return new RoleModel(source);
		}

		/** Create a new array of the Parcelable class.
		 * @param size Size of the array.
		 * @return Returns an array of the Parcelable class, with every entry
		 *         initialized to null.
		 */
		@Override
		public RoleModel[] newArray(int size) {
			// Entries start as null; the framework fills them through createFromParcel.
			return new RoleModel[size];
		}
	};
}
