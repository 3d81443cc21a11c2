package nl.ixvodex.util;

/**
 * Thrown by the default branch of a switch that handles every case it expects: reaching it means a
 * new case was added without handling it there.
 */
public class MissingSwitchCase extends IllegalStateException {
    public MissingSwitchCase() {
        super("Missing switch case");
    }

    public MissingSwitchCase(Object value) {
        super("Missing switch case " + value);
    }
}
