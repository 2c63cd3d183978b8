/*
 * Adds no behaviour to RadioButton. Its only constructor takes an AttributeSet, so instances come
 * from layout inflation.
 */
package com.valtavo.msdk.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 悬浮球菜单项（由布局 xp_bubble_item 创建，图标在上、文字在下）
 */
public class HintRadioButton extends RadioButton {

    public HintRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
