package nl.ixvodex.util;

/**
 * Thrown when the current thread is interrupted while it waits, sleeps or does IO. It is an Error,
 * like ThreadDeath, so that catch (Exception) blocks do not swallow the interruption.
 */
public class Interruption extends Error {
    public Interruption() {
        super("Interrupted");
    }
}
