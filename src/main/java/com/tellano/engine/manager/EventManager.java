package com.tellano.engine.manager;

import com.tellano.event.Event;
import com.tellano.event.handler.EventHandler;

/**
 * 事件管理器接口
 */
public interface EventManager extends Manager{
	/**
	 * 
	 *<p>Title:dispatchEvent</p> 
	 *<p>Description:派发事件</p> 
	 *@param <E>要派发的事件的类
	 *@param event 派发事件
	 */
	public <E extends Event> void dispatchEvent(E event);
	
	/**
	 * 
	 *<p>Title:registerEventHandler</p> 
	 *<p>Description:注册事件处理器</p> 
	 *@param handler 待注册的事件处理器
	 */
	public void registerEventHandler(EventHandler handler);
	
	/**
	 * 
	 *<p>Title:unRegisterEventHandler</p> 
	 *<p>Description:注销事件处理器</p> 
	 *@param handler 待注销的事件处理器
	 */
	public void unRegisterEventHandler(EventHandler handler);
}
