/*
 * Marks a method as an event handler and names the event class it receives.
 */
package com.tellano.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记事件处理方法，value为该方法处理的事件类型
 */
@Inherited
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Handle {
	/**
	 * Runtime retention keeps this value readable through reflection when events are dispatched.
	 */
	Class<? extends Event> value();
}
