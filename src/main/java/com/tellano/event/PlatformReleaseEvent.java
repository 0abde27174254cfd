package com.tellano.event;

/**
 * <p>
 * 游戏需要在该事件中释放掉所有需要在平台关闭时释放的资源，包括但不限于 {@code SoundPool}等
 * </p>
 *
 */
public final class PlatformReleaseEvent implements Event {

}
