/*
 * Maps purchased SKUs to Adjust revenue events and sends one event per purchase of a listed SKU.
 * The table is fixed; SKUs are matched ignoring case.
 */
package org.cocos2dx.help.plugin;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

/** Each SKU's Adjust revenue event; the tokens are placeholders for the game account's. */
public class PubAdjust {
	public static class PubAdjustEvent {
		public String id;
		public String token;
		public double money_dollar;

		PubAdjustEvent(String id, String token, double money_dollar) {
			this.id = id;
			this.token = token;
			this.money_dollar = money_dollar;
		}
	}

	/**
	 * Each price is in dollars and is sent as USD revenue.
	 */
	PubAdjustEvent[] events = {
		new PubAdjustEvent("g7_cpba1705002.vip_1.0199", "adjust_token_vip1", 1.99),
		new PubAdjustEvent("g7_cpba1705002.vip_2.0799", "adjust_token_vip2", 7.99),
		new PubAdjustEvent("g7_cpba1705002.vip_4.2499", "adjust_token_vip4", 24.99),
		new PubAdjustEvent("g7_cpba1705002.vip_5.1699", "adjust_token_vip5", 16.99)
	};

	/**
	 * Linear search over the four entries; returns null for an unlisted SKU such as coins_100.
	 */
	public PubAdjustEvent of_get_by_id(String id) {
		for (PubAdjustEvent event : events) {
			if (event.id.equalsIgnoreCase(id))
				return event;
		}
		return null;
	}

	/** Sends the revenue of a known SKU's purchase to Adjust. */
	public void of_verify(String order_id, String sku, String token, String payload) {
		PubAdjustEvent event = of_get_by_id(sku);
		// Unlisted SKUs send nothing, so an unknown item leaves no revenue.
		if (event == null)
			return;
		AdjustEvent adjustEvent = new AdjustEvent(event.token);
		adjustEvent.setRevenue(event.money_dollar, "USD");
		// The store order id goes with the event; a test purchase with token t1 is reported as
		// 1.99 USD with order GPA.t1.
		adjustEvent.setOrderId(order_id);
		Adjust.trackEvent(adjustEvent);
	}
}
