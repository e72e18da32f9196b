package hb;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters of the app's text fields, and the number checks and formatting of its price
 * fields.
 */
public class InputFilters {

    /** Any text up to 255 characters. */
    public static final InputFilter DEFAULT_FILTER = new InputFilter.LengthFilter(255);
    /** Names: up to 100 characters. */
    public static final InputFilter NAME_FILTER = new InputFilter.LengthFilter(100);
    /** Phone numbers: digits, spaces and + - ( ). */
    public static final InputFilter PHONE_FILTER = allowing("[0-9 +\\-()]");
    /** Digits only. */
    public static final InputFilter DIGITS_FILTER = allowing("[0-9]");

    /**
     * A filter that drops every typed character not matching the one-character pattern.
     */
    private static InputFilter allowing(final String characterPattern) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    String c = String.valueOf(source.charAt(i));
                    if (c.matches(characterPattern)) {
                        kept.append(c);
                    }
                }
                // null keeps the source as typed
                return kept.length() == end - start ? null : kept.toString();
            }
        };
    }

    /**
     * True for a number without leading zeros, with 1 to maxIntegerDigits digits before the
     * point and, after a point, minFraction to maxFraction digits: with 5, 0, 2 "12345.67" and
     * "12." match, "007" and "1.234" do not.
     */
    public static boolean matchesDecimal(String text, int maxIntegerDigits, int minFraction, int maxFraction) {
        // With 5, 0, 2 the pattern is "(0|[1-9]\d{0,4})(\.\d{0,2})?". maxIntegerDigits must be at
        // least 1, or the pattern can't compile. The whole text must match, so "" does not.
        return text.matches("(0|[1-9]\\d{0," + (maxIntegerDigits - 1) + "})(\\.\\d{" + minFraction + ","
                + maxFraction + "})?");
    }

    /**
     * The typed price as it is shown: digits and the first point only, no leading zeros, at most
     * two decimals; "0" when nothing numeric is left. "007.509" gives "7.50".
     */
    public static String formatPrice(String text) {
        // "007.509" leaves "007.509": whole "007", fraction "509". "1.2.3" gives fraction "23"
        // after later points are dropped.
        String digits = text.replaceAll("[^\\d.]", "");
        int point = digits.indexOf('.');
        String whole = point < 0 ? digits : digits.substring(0, point);
        String fraction = point < 0 ? null : digits.substring(point + 1).replace(".", "");
        // The lookahead keeps the last digit, so "000" becomes "0", not "".
        whole = whole.replaceFirst("^0+(?=\\d)", "");
        if (whole.isEmpty()) {
            // "abc" gives "0"; a lone "." gives "0.", so decimals can still be typed.
            whole = "0";
        }
        if (fraction == null) {
            return whole;
        }
        // Cuts and doesn't round: "1.999" gives "1.99".
        return whole + "." + (fraction.length() > 2 ? fraction.substring(0, 2) : fraction);
    }
}
