package com.tellano.event;

import com.welrano.utils.PTNotProguard;

/**
 * 框架发出的事件的公共接口。
 * 
 * 保证Event是被ProGuard混淆后，还是互不影响的
 *
 */
public interface Event extends PTNotProguard {
	
}
