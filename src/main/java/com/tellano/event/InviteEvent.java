/*
 * Carries the outcome of an invite, a result code plus optional data, both fixed by the
 * constructor.
 */
package com.tellano.event;

/**
 * 邀请事件. 0: 成功(data), 1: 用户取消, 2: 失败.
 */
public final class InviteEvent implements Event {

	private int result;

	private String data;

	public InviteEvent(int result, String data) {
		this.result = result;
		this.data = data;
	}

	public int getResult() {
		return result;
	}

	public String getData() {
		return data;
	}
}
