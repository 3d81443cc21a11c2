/*
 * Collects progress messages as newline-separated text in one shared instance created lazily by
 * getMonitor. Each message is also written to the debug log when debug logging is on. A time value
 * is kept beside the messages.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.logging;

import org.apache.log4j.Logger;

public class ProgressMonitor {

    private static final Logger log = Logger.getLogger(ProgressMonitor.class);

    private StringBuffer buffer = new StringBuffer();
    private static ProgressMonitor progressMonitor = null;
    private long time = Long.MIN_VALUE;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public static ProgressMonitor getMonitor() {
        if (progressMonitor == null) {
            progressMonitor = new ProgressMonitor();
        }
        return progressMonitor;
    }

    public void addMessage(String message) {
        this.buffer.append(message + "\n");
        if (log.isDebugEnabled()) {
            log.debug(message);
        }
    }

    public String[] getMessages() {
        // A message that itself contains newlines comes back as several entries. An empty buffer
        // yields a one-element array holding an empty string.
        return this.buffer.toString().split("\n");
    }

    /**
     * Clearing also resets the time to Long.MIN_VALUE.
     */
    public void emptyMessageBuffer() {
        this.buffer = new StringBuffer();
        this.time = Long.MIN_VALUE;
    }
}
