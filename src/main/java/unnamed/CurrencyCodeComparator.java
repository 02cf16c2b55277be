/*
 * Orders Currency objects alphabetically by their currency code strings, for sorting or sorted
 * collections.
 */
package unnamed;

import java.util.Comparator;
import java.util.Currency;

final class CurrencyCodeComparator implements Comparator
{

    CurrencyCodeComparator() { }

    public final int compare(Object obj, Object obj1)
    {
        // The raw Comparator type gives no compile-time check, so a non-Currency argument fails
        // here with ClassCastException.
        Currency currency = (Currency)obj;
        Currency currency1 = (Currency)obj1;
        return currency.getCurrencyCode().compareTo(currency1.getCurrencyCode());
    }
}
