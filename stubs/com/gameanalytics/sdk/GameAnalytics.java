// Stand-in for GameAnalytics' SDK (see README): it records the events it is given.
package com.gameanalytics.sdk;

import java.util.ArrayList;
import java.util.List;

public class GameAnalytics {
	/** "currency amount itemType itemId cartType store", one an event. */
	public static final List<String> businessEvents = new ArrayList<String>();

	public static synchronized void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId,
			String cartType, String receipt, String store, String signature) {
		businessEvents.add(currency + " " + amount + " " + itemType + " " + itemId + " " + cartType + " " + store);
	}
}
