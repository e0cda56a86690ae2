package com.mivetia.listener;

/**
 * 标题栏点击事件
 * 
 **/
public interface TitleBarListener {

	/** 右边栏点击事件 */
	void youbian();

	/** 中间的Title点击事件 */
	void zhongjian();

	/** 左边的按钮点击事件 */
	void zuobian();

}
