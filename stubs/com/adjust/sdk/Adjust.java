// Stand-in for Adjust's SDK (see README): it records the events it is given.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
	public static final List<AdjustEvent> trackedEvents = new ArrayList<AdjustEvent>();

	public static synchronized void trackEvent(AdjustEvent event) {
		trackedEvents.add(event);
	}
}
