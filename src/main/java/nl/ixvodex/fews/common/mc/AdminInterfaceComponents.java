/*
 * Names admin interface components; each constant carries the name string that getName returns.
 */
package nl.ixvodex.fews.common.mc;

public enum AdminInterfaceComponents {
    AI_LOGGER("AI:Logger");

    private final String name;

    AdminInterfaceComponents(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
