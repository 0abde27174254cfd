package com.tellano.event.handler;

/**
 * 只会执行一次的Handle
 *
 */
public interface OnceEventHandler extends EventHandler{

}
