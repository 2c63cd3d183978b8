/*
 * Feeds a login dialog's list of saved accounts, showing each username with a delete button. A row
 * click hands its UserModel to the listener. Delete asks for confirmation, removes the entry from
 * the shared list, saves the list through ParamUtil and tells the listener, which also hides the
 * list once it is empty. The adapter keeps the caller's list by reference and changes it in place.
 */
package com.valtavo.msdk.custom.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.callback.XiPuUserAdapterListener;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.List;

public class LoginDialogUserAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context mContext;
	private List<UserModel> mUsers;
	private XiPuUserAdapterListener userAdapterListener;


	public LoginDialogUserAdapter(Context context, List<UserModel> users,XiPuUserAdapterListener userAdapterListener) {
		super();
		this.mContext = context;
		this.mUsers = users;
		this.userAdapterListener = userAdapterListener;
		// users must be non-null, because its size is read here.
		Log.e("XiPuSDK_TAG","LoginDialogUserAdapter size"+users.size());
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UserListHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					SOCommonUtil.getRes4Lay(mContext, "xp_user_listitem"), null);
			holder = new UserListHolder(convertView, position);
			convertView.setTag(holder);
		} else {
			holder = (UserListHolder) convertView.getTag();
		}
		// 复用的行需记录当前位置，删除时才会删对账号
		holder.mPosition = position;
		final UserModel user = mUsers.get(position);
		holder.mXpTv_userlist_name.setText(user.getUsername());
		// A new listener is attached on every bind, so a recycled row always reports the user it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userAdapterListener.accountListItemClick(user);
			}
		});

		return convertView;
	}
	
	/**
	 * The same list object is cleared and then refilled. If datalist is that same object, clear()
	 * empties it first and the adapter ends up empty.
	 */
	public void notifyUserDataChange(List<UserModel> datalist){
		
		if (mUsers.size() > 0) {
			mUsers.clear();
		}
		if (datalist != null && datalist.size() > 0) {
			mUsers.addAll(datalist);
		}
		notifyDataSetChanged();
		
	}

	/**
	 * After this mUsers is null, so getCount or getView would throw a NullPointerException. Call
	 * it only once the list is no longer shown.
	 */
	public void releaseUserAdapter(){

		if(mContext!=null){
			mContext=null;
		}
		if(layoutInflater!=null){
			layoutInflater=null;
		}

		if (mUsers != null) {
			if (mUsers.size() > 0)
				mUsers.clear();
			mUsers = null;
		}

	}

	/**
	 * An inner class, so its delete handler can reach the adapter's context, list and
	 * notifyDataSetChanged.
	 */
	public class UserListHolder {
		private int mPosition;
		public TextView mXpTv_userlist_name;
		public ImageButton mXpIb_userlist_del;

		public UserListHolder(View view, int position) {
			this.mPosition = position;
			mXpTv_userlist_name = (TextView) view
					.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_userlist_name"));
			mXpIb_userlist_del = (ImageButton) view
					.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ib_userlist_del"));
			// The listener is set once per holder and reads mPosition when clicked, which is why
			// getView refreshes mPosition each time a row is reused.
			mXpIb_userlist_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					XiPuDialog.Builder builder = new XiPuDialog.Builder(mContext);
					builder.setMessage(SOCommonUtil.S(mContext, "xp_is_delete"))
							.setConfirm(SOCommonUtil.S(mContext, "xp_delete"))
							.setCancel(SOCommonUtil.S(mContext, "xp_cancel"));
					builder.setPositiveButton(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// The removal is skipped when mPosition is past the end. For example,
							// with 2 accounts and mPosition 2 nothing is removed, yet the refresh
							// and deleteUser below still run.
							if (mUsers.size() > mPosition) {
								mUsers.remove(mPosition);
								// The list is saved with XiPuUtil.mActivity as its context, not
								// the adapter's mContext.
								ParamUtil.setUserModelList(XiPuUtil.mActivity, mUsers);
							}
							notifyDataSetChanged();
							// 通知sdk
							userAdapterListener.deleteUser(mXpTv_userlist_name.getText().toString());
							//当账号被删除完是,通知MsSDK取消用户列表显示
							if (mUsers.isEmpty()) {
								userAdapterListener.hideUserListView();
							}
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});
		}
	}

}
