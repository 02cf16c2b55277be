// Stand-in for the PayPal-internal payment type PaymentTimeoutTask passes; compiles only.
package unnamed;

public enum PaymentType {
	PayPal
}
