package com.valtavo.msdk.callback;

import com.valtavo.msdk.model.UserModel;

/**
 * 已保存账号列表的操作回调
 */
public interface XiPuUserAdapterListener {

    /**
     * 点击列表中的账号
     */
    void accountListItemClick(UserModel userModel);

    /**
     * 已从列表删除账号
     */
    void deleteUser(String username);

    /**
     * 列表已删空，收起列表
     */
    void hideUserListView();
}
