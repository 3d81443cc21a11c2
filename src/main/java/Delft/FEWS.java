/*
 * Launcher class that only forwards its command-line arguments to Application.main.
 */
package Delft;

import nl.ixvodex.fews.gui.explorer.Application;

public final class FEWS {
    private FEWS() {}

    public static void main(final String[] args) {
        Application.main(args);
    }
}
