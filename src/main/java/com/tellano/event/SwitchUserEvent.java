package com.tellano.event;

import com.tellano.entity.User;

/**
 * 切换用户事件. oldUser is null on the first login.
 */
public final class SwitchUserEvent implements Event {

	/**
	 * This is null on the first login, so handlers must check it before use.
	 */
	private User oldUser;

	private User newUser;

	public SwitchUserEvent(User oldUser, User newUser) {
		this.oldUser = oldUser;
		this.newUser = newUser;
	}

	public User getOldUser() {
		return oldUser;
	}

	public User getNewUser() {
		return newUser;
	}
}
