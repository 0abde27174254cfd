/*
 * Marker type for objects whose @Handle methods receive events.
 */
package com.tellano.event.handler;

import com.welrano.utils.PTNotProguard;

public interface EventHandler extends PTNotProguard{
}
