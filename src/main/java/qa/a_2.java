package qa;

/**
 * How far an order is picked: nothing picked, part picked, all picked.
 */
public enum a_2 {
    NONE,
    ORANGE,
    GREEN
}
