/*
 * Vertical axis placement choices, each paired with a fixed integer code returned by getOption.
 */
package nl.ixvodex.fews.util.display;

public enum VerticalAxisOption {
    LEFT(0),
    RIGHT(1),
    LEFT_AND_RIGHT(2),
    NONE(3);

    private final int option;

    VerticalAxisOption(int option) {
        this.option = option;
    }

    int getOption() {
        return option;
    }

}
