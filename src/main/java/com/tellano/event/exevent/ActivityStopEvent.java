/*
 * Empty marker event for an activity stop.
 */
package com.tellano.event.exevent;

import com.tellano.event.Event;

public class ActivityStopEvent implements Event {
}
