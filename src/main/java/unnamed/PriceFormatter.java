/*
 * Static string builders. Prices and amounts use fixed US number symbols whatever the device
 * locale, day counts use the device locale, and names and address lines go through join, which
 * drops empty parts.
 */
package unnamed;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import print.io.beans.Currency;

/**
 * Display texts for prices, delivery days, names and address lines.
 */
public class PriceFormatter {

	/**
	 * The amount in the currency's format: "${1}" and 1234.5 give "$1,234.50"; the bare amount while
	 * no currency is known yet (the cart opened straight from the host on a first start).
	 */
	public static String formatPrice(Currency currency, double amount) {
		// Rounding is DecimalFormat's default half-even, so 2.125 gives "2.12"; a negative amount
		// keeps its minus sign.
		String text = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
		return currency == null ? text : currency.format(text);
	}

	/** A bare amount with two decimals and no grouping, as the currency conversion takes it. */
	public static String formatAmount(double amount) {
		// 1234.5 gives "1234.50"; the US locale keeps the decimal point a dot.
		return String.format(Locale.US, "%.2f", amount);
	}

	/** The day count alone; callers add the word for days where they need it. */
	public static String formatDaysToDelivery(int days) {
		return NumberFormat.getIntegerInstance().format(days);
	}

	public static String formatFullName(String firstName, String lastName) {
		return join(" ", firstName, lastName);
	}

	/** "City, State Zip", leaving out empty parts. */
	public static String formatCityLine(String city, String state, String zipCode) {
		return join(" ", join(", ", city, state), zipCode);
	}

	private static String join(String separator, String... parts) {
		StringBuilder text = new StringBuilder();
		for (String part : parts) {
			// Null and "" parts are skipped, so formatCityLine("Austin", null, "78701") gives
			// "Austin 78701".
			if (TextUtils.isEmpty(part)) continue;
			if (text.length() > 0) text.append(separator);
			text.append(part);
		}
		return text.toString();
	}
}
