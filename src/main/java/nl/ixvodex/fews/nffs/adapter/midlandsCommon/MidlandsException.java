/*
 * Checked exception declared by the Midlands readers and writers, optionally wrapping an
 * underlying cause.
 */
package nl.ixvodex.fews.nffs.adapter.midlandsCommon;

public class MidlandsException extends Exception {
    public MidlandsException(String aMessage) {
        super(aMessage);
    }

    public MidlandsException(final String aMessage, final Throwable aCause) {
        super(aMessage, aCause);
    }
}
