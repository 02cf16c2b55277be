/*
 * Immutable value object: the constructor fixes all four fields, and the tracker reads them when
 * it builds an event hit.
 */
package unnamed;

/**
 * One user action for AnalyticsTracker.track: category, action, label and a number.
 */
public class AnalyticsEvent {

	private final String category;
	private final String action;
	private final String label;
	/**
	 * Sent as the event value; AnalyticsTracker writes it as a decimal string.
	 */
	private final long value;

	public AnalyticsEvent(String category, String action, String label, long value) {
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = value;
	}

	public String getCategory() {
		return category;
	}

	public String getAction() {
		return action;
	}

	public String getLabel() {
		return label;
	}

	public long getValue() {
		return value;
	}
}
