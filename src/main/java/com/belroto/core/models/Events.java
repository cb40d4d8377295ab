package com.belroto.core.models;

import java.util.HashMap;

/**
 * The stats state of one app run: the timings (load and start times, in ms) that Utils' Nstat
 * stores with EventsSet and adds to the event URLs it builds.
 */
public class Events {

	public HashMap<String, Long> timings = new HashMap<String, Long>();
	public String sessionId = Long.toHexString(System.currentTimeMillis());

}
