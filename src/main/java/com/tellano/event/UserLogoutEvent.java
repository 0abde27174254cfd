/*
 * Carries the outcome of a logout, a result code plus the user, fixed by the constructor and read
 * by UserLogoutHandler.
 */
package com.tellano.event;

import com.tellano.entity.User;

/**
 * 用户注销事件. 0: 已注销(注销的用户), 1: 没有登录的用户.
 */
public final class UserLogoutEvent implements Event {

	private int result;

	private User user;

	public UserLogoutEvent(int result, User user) {
		this.result = result;
		this.user = user;
	}

	public int getResult() {
		return result;
	}

	public User getUser() {
		return user;
	}
}
