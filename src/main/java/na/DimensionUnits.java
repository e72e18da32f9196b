package na;

/**
 * The app's display formats.
 */
public class DimensionUnits {

    /** A progress percentage, e.g. "42%". */
    public static final String PROGRESS_FORMAT = "%d%%";
}
