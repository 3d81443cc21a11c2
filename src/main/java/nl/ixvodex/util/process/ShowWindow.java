/*
 * Names the window display modes whose int code is handed to the Windows process launcher. NORMAL
 * and MAXIMIZE reuse the codes of SHOW_NORMAL and SHOW_MAXIMIZED, which must be declared above
 * them because enum constants are constructed in order.
 */
package nl.ixvodex.util.process;

public enum ShowWindow {
    HIDE("hide", 0),
    SHOW_NORMAL("show normal", 1),
    NORMAL("normal", SHOW_NORMAL.getCode()),
    SHOW_MINIMIZED("show minimized", 2),
    SHOW_MAXIMIZED("show maximized", 3),
    MAXIMIZE("maximize", SHOW_MAXIMIZED.getCode()),
    SHOW_NO_ACTIVATE("show no activate", 4),
    SHOW("show", 5),
    MINIMIZE("minimize", 6),
    SHOW_MIN_NO_ACTIVE("show min no active", 7),
    SHOWNA("showna", 8),
    RESTORE("restore", 9),
    SHOW_DEFAULT("show default", 10),
    FORCE_MINIMIZE("force minimize", 11);

    private final String name;
    private final int code;

    private ShowWindow(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public int getCode() {
        return code;
    }
}
