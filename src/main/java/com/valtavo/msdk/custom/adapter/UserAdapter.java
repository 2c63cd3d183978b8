/*
 * Lets LoginActivity reuse LoginDialogUserAdapter's list. It passes a listener whose three methods
 * call the activity's methods of the same name with the same argument.
 */
package com.valtavo.msdk.custom.adapter;

import com.valtavo.msdk.callback.XiPuUserAdapterListener;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.ui.LoginActivity;

import java.util.List;

/**
 * LoginActivity 的已保存账号列表：复用 LoginDialogUserAdapter，把列表操作转给 LoginActivity
 */
public class UserAdapter extends LoginDialogUserAdapter {

    /**
     * activity is final so the anonymous listener can capture it, and the adapter keeps a
     * reference to it for as long as that listener lives.
     */
    public UserAdapter(final LoginActivity activity, List<UserModel> users) {
        super(activity, users, new XiPuUserAdapterListener() {
            @Override
            public void accountListItemClick(UserModel userModel) {
                activity.accountListItemClick(userModel);
            }

            @Override
            public void deleteUser(String username) {
                activity.deleteUser(username);
            }

            @Override
            public void hideUserListView() {
                activity.hideUserListView();
            }
        });
    }
}
