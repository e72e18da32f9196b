package hb;

import java.util.Currency;

/**
 * Symbols of ISO 4217 currency codes.
 */
public class CurrencySymbols {

    /**
     * Returns the symbol for the code, or the code itself when it is not a known currency, and an
     * empty string for null.
     */
    public static String currencySymbolFor(String currencyCode) {
        if (currencyCode == null) {
            return "";
        }
        try {
            // The symbol follows the device's default locale, so one code can show different
            // symbols on different devices.
            return Currency.getInstance(currencyCode).getSymbol();
        } catch (IllegalArgumentException e) {
            // A code Currency doesn't know is shown as given.
            return currencyCode;
        }
    }
}
