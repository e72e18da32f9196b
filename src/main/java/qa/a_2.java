package qa;

/**
 * How far an order is picked: nothing yet (NONE), partly (ORANGE) or all of it (GREEN).
 */
public enum a_2 {
    NONE, ORANGE, GREEN
}
