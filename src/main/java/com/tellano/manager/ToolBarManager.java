package com.tellano.manager;

import com.welrano.utils.PTNotProguard;

/** 
 * 工具条显示接口<br>
 * 图形资源文件中ID有要求，布局文件中的ID定义和方法说明一致，请研发人员注意查看。
 * 
 *
 */
public interface ToolBarManager extends PTNotProguard {
	/**
	 * 工具条不会再展示
	 */
	void hide();

	/**
     * 调用该方法释放单例
     */
	public void release();
	
	/**
	 * 调用此方法后，浮动工具条会显示在当前Activity上<br/> 
	 */
	void show();
}
