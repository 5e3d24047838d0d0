// Stand-in for Adjust's SDK (see README).
package com.adjust.sdk;

public class AdjustEvent {
	public final String eventToken;
	public double revenue;
	public String currency, orderId;

	public AdjustEvent(String eventToken) {
		this.eventToken = eventToken;
	}

	public void setRevenue(double revenue, String currency) {
		this.revenue = revenue;
		this.currency = currency;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
