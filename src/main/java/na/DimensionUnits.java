package na;

import android.content.res.Resources;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The app's number formats, text formats and fixed sizes: prices, dimensions, units and the
 * spacing of popup lists.
 */
public class DimensionUnits {

    /**
     * US symbols keep '.' as the decimal separator whatever the device locale. DecimalFormat
     * rounds half-even, so PRICE_FORMAT gives "0.12" for 0.125.
     */
    private static final DecimalFormatSymbols US = DecimalFormatSymbols.getInstance(Locale.US);
    /**
     * Read once, when the class loads. Pixel sizes below are truncated: at density 2.0,
     * POPUP_SPACING is 16 and SCREEN_MARGIN is 32.
     */
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /** Prices, tax rates and retail prices: two decimals, no grouping ("1234.50"). */
    public static final NumberFormat PRICE_FORMAT = new DecimalFormat("0.00", US);
    /** Widths, heights, depths and weights: up to two decimals ("12.5"). */
    public static final NumberFormat DIMENSION_FORMAT = new DecimalFormat("0.##", US);
    /** A percent or price re-formatted when its field loses focus. */
    public static final NumberFormat DECIMAL_FORMAT = new DecimalFormat("0.00", US);

    /** A progress percentage, e.g. "42%". */
    public static final String PROGRESS_FORMAT = "%d%%";

    /** A separator and a unit: " cm". */
    public static final String SUFFIX_FORMAT = "%s%s";
    /** Two texts joined: a number and its suffix, or a currency and its number. */
    public static final String CONCAT_FORMAT = "%s%s";
    /** A generated variant's name from its size/colour name and a custom value: "M Red / Cotton". */
    public static final String VARIANT_NAME_FORMAT = "%s / %s";

    /** Characters a name or SKU may not contain. */
    public static final Pattern PROHIBITED_SYMBOLS_PATTERN = Pattern.compile("[<>{}\\[\\]|\\\\^~`]");

    public static final int ERROR_TEXT_COLOR = 0xFFD32F2F;

    /** Room kept between a popup list and the screen's edges, in pixels. */
    public static final int POPUP_SPACING = (int) (8 * DENSITY);
    /**
     * Room kept at the screen's edges, in pixels.
     */
    public static final int SCREEN_MARGIN = (int) (16 * DENSITY);

    /** A counter's text after a reset. */
    public static final String DEFAULT_TEXT = "0";
    /** A new variant's dimension unit: the first entry of R.array.dimension. */
    public static final String DEFAULT_UNIT = "cm";
}
