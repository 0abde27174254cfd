/*
 * Carries the outcome of a share, a result code plus optional data, both fixed by the constructor.
 */
package com.tellano.event;

/**
 * 分享事件. 0: 成功(data), 1: 失败, 2: 平台不可用, 3: 平台不支持, 4: 用户取消.
 */
public final class ShareEvent implements Event {

	private int result;

	private String data;

	public ShareEvent(int result, String data) {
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
