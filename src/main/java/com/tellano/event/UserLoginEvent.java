/*
 * Carries the outcome of a login, a result code plus the user, both fixed by the constructor and
 * read by UserLoginHandler.
 */
package com.tellano.event;

import com.tellano.entity.User;

/**
 * 用户登录事件. 0: 成功(user), 1: 用户取消, 2: 失败.
 */
public final class UserLoginEvent implements Event {

	private int result;

	private User user;

	public UserLoginEvent(int result, User user) {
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
