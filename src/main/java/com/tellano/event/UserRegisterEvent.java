/*
 * Carries the result of a user registration and the user involved. UserRegisterHandler reads both.
 */
package com.tellano.event;

import com.tellano.entity.User;

/**
 * 用户注册事件
 *
 */
public final class UserRegisterEvent implements Event {

	public static final int SUCCESS = 0;
	
	public static final int FAILED = 1;

	private int result;
	
	private User user;
	
	/**
	 * @param result
	 * @param user
	 */
	public UserRegisterEvent(int result,User user) {
		super();
		this.result = result;
		this.user = user;
	}
	
	/**
	 * The result is left at 0, which equals SUCCESS, so events built here always report success.
	 */
	public UserRegisterEvent (User user){
		super();
		this.user = user;
	}

	public int getResult() {
		return result;
	}
	
	public User getUser(){
		return user;
	}
}
