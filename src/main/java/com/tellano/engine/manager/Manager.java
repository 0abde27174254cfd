package com.tellano.engine.manager;

import com.tellano.engine.TellanoRunConfig;

/**
 * 管理器生命周期接口
 */
public interface Manager {
	/**
	 * 
	 *<p>Title:init</p> 
	 *<p>Description:初始化管理器</p>
	 *@param config 初始化管理器参数（视具体的管理器对象决定）
	 */
	public void init(final TellanoRunConfig config);
	/**
	 * 
	 *<p>Title:release</p> 
	 *<p>Description:释放即将注销管理器</p> 
	 */
	public void release();
}
