package nl.ixvodex.util;

/**
 * A pool thread that runs one task after another. System threads serve the program itself, not a
 * user task.
 */
public class ReusableThread extends Thread {
    private final boolean system;

    public ReusableThread(Runnable runnable, String name, boolean system) {
        super(runnable, name);
        this.system = system;
    }

    public boolean isSystem() {
        return system;
    }
}
