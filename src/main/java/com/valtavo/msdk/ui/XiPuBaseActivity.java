/*
 * Base for SDK screens. onCreate calls the abstract setup hooks after super.onCreate, and
 * onDestroy calls releaseView before the framework teardown. backViewByName looks views up by
 * resource name through SOCommonUtil instead of generated R ids. Every subclass also serves as the
 * click listener for its own views.
 */
package com.valtavo.msdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.startobj.util.common.SOCommonUtil;

/**
 * SDK内Activity基类
 * onCreate 中依次调用 initData → initExecute → initView → initListener，销毁时调用 releaseView。
 * 子类在 initView（或自己的 onCreate）中自行 setContentView。
 */
public abstract class XiPuBaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
        // initExecute 在 initView 之前：LoginActivity.initView 会用到 initExecute 中创建的适配器
        initExecute();
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // releaseView runs before super.onDestroy, while the window and views still exist, so
        // subclasses can dismiss dialogs and detach listeners from them there.
        releaseView();
        super.onDestroy();
    }

    /**
     * 按资源id名查找控件
     */
    public View backViewByName(String idName) {
        return findViewById(SOCommonUtil.getRes4Id(this, idName));
    }

    /**
     * 读取传入数据
     */
    public abstract void initData(Bundle savedInstanceState);

    /**
     * 创建非界面对象
     */
    public abstract void initExecute();

    /**
     * 加载布局、初始化控件
     */
    public abstract void initView();

    /**
     * 设置监听
     */
    public abstract void initListener();

    /**
     * 释放控件、弹窗等资源
     */
    public abstract void releaseView();
}
