package qa;

/**
 * How far an order is picked: nothing picked, part picked, all picked.
 */
public enum PickIndicatorType {
    NONE,
    /**
     * ORANGE means part picked, and GREEN means all picked.
     */
    ORANGE,
    GREEN
}
