package com.syrerix.home.base;

import android.view.View;

/**
 * 界面相关接口
 */
public interface IUIOperation extends View.OnClickListener {

    int getLayoutRes();

    void initView();

    void initListener();

    void initData();

    /**
     * An extra click callback that carries an item position, alongside onClick(View).
     */
    void onClick(View view, int position);

}
