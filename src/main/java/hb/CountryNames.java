package hb;

/**
 * A country as a dropdown item, shown by its name.
 */
public class CountryNames {

    private final String name;

    /**
     * The name is the item's only data and never changes after construction.
     */
    public CountryNames(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
