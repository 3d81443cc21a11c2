/*
 * Runs an executable through ProcessBuilder with stderr merged into stdout, and drains that single
 * stream whenever the process is polled. Polling happens in isStillActive, which waitFor calls in
 * a sleep loop. Each poll reads all pending bytes into a fixed buffer and logs them line by line
 * when logOutput is set and debug logging is on. The buffer positions pos, readPos and available
 * are shared by readOutput, flushLines and flushAll, and the stream getters return null.
 */
package nl.ixvodex.util.process;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import nl.ixvodex.util.ByteArrayUtils;

import org.apache.log4j.Logger;

public class DefaultProcess extends NativeProcess {
    private static final Logger log = Logger.getLogger(DefaultProcess.class);

    private final Process javaProcess;
    private final InputStream inputStream;

    /**
     * Holds bytes read but not yet logged: pos marks the first unlogged byte, readPos the next
     * write slot and available the unlogged count, so between reads available equals readPos minus
     * pos.
     */
    private final byte[] buffer = new byte[1000];
    private final boolean logOutput;
    private int pos = 0;
    private int readPos = 0;
    private int available = 0;

    public DefaultProcess(File exe, String[] args, String[] envp, File workDir, boolean logOutput) throws IOException {
        this.logOutput = logOutput;

        final String[] cmdArray;
        if (args == null || args.length == 0) {
            cmdArray = new String[]{exe.getPath()};
        } else {
            cmdArray = new String[1 + args.length];
            cmdArray[0] = exe.getPath();
            System.arraycopy(args, 0, cmdArray, 1, args.length);
        }
        ProcessBuilder processBuilder = new ProcessBuilder(cmdArray);
        processBuilder.directory(workDir);
        // Merging stderr into stdout means that draining one stream empties both of the child's
        // output pipes.
        processBuilder.redirectErrorStream(true);
        if (envp != null) {
            Map<String, String> env = processBuilder.environment();
            // A non-null envp replaces the inherited environment entirely; each entry is split at
            // its first '=', so "A=B=C" gives key A and value "B=C", and an entry with no '='
            // throws IllegalArgumentException.
            env.clear();
            for (String s : envp) {
                int pos = s.indexOf('=');
                if (pos == -1 || pos == s.length()) {
                    throw new IllegalArgumentException("Illegal envp " + s);
                }
                env.put(s.substring(0, pos), s.substring(pos + 1));
            }
        }
        javaProcess = processBuilder.start();
        inputStream = javaProcess.getInputStream();
    }

    @Override
    public ProcessHandle toHandle() {
        return javaProcess.toHandle();
    }

    @Override
    public OutputStream getOutputStream() {
        return null;
    }

    @Override
    public InputStream getInputStream() {
        return null;
    }

    @Override
    public InputStream getErrorStream() {
        return null;
    }

    @Override
    public int waitFor() throws InterruptedException {
        // Long.MAX_VALUE milliseconds serves as no time limit.
        return waitFor(Long.MAX_VALUE);
    }

    @Override
    public int waitFor(long millis) throws InterruptedException {
        long time = System.currentTimeMillis();
        try {
            // Polls every 10 ms; after more than 10 seconds with no pending output the interval
            // grows to 1000 ms, and it drops back to 10 ms whenever output is waiting.
            long sleepTime = 10;
            while (isStillActive()) {
                Thread.sleep(sleepTime);
                long duration = System.currentTimeMillis() - time;
                if (duration >= millis) {
                    // A timeout is signalled with InterruptedException; elapsed time is checked
                    // only after each sleep, so the wait can exceed millis by up to one interval.
                    throw new InterruptedException();
                }
                if (inputStream.available() > 0) { // Still busy
                    sleepTime = 10;
                } else if (duration > 10000) { // Some time gone, take a bit longer between the checks
                    sleepTime = 1000;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return exitValue();
    }

    @Override
    public boolean isStillActive() {
        // Output is drained first, and if any bytes arrived the process is reported active without
        // asking for its exit status.
        boolean outputFound = readOutput();

        if (outputFound) {
            return true;
        }

        try {
            // Process.exitValue throws IllegalThreadStateException while the child runs; once it
            // has ended, flushAll logs any trailing text that had no final newline.
            javaProcess.exitValue();
            flushAll();
            return false;
        } catch (IllegalThreadStateException e) {
            return true;
        }
    }

    private boolean readOutput() {
        try {
            boolean res = false;
            while (true) {
                int available = inputStream.available();
                if (available == 0) {
                    return res;
                } else {
                    res = true;
                }
                // At the end of the buffer, either all of it is one unfinished line (pos is 0) and
                // is logged as it stands, or the unlogged tail moves to the front; e.g. pos 600,
                // readPos 1000, available 400 becomes pos 0, readPos 400.
                if (readPos == buffer.length) { // Buffer full, flush and start writing to 0
                    if (pos == 0) { // A really long line, produce some output anyway
                        flushAll();
                        pos = 0;
                        readPos = 0;
                    } else {
                        ByteArrayUtils.arraycopy(buffer, pos, buffer, 0, this.available);
                        readPos -= pos;
                        pos = 0;
                    }
                }
                // Reads no more than is pending and no more than fits after readPos.
                available = Math.min(available, buffer.length - readPos);
                int n = inputStream.read(buffer, readPos, available);
                assert n > 0;
                this.available += n;
                // flushLines runs before readPos advances, so its search starts at the first newly
                // read byte.
                flushLines();
                readPos += n;
                if (this.available > 0) {
                    continue; // Unlogged bytes remain in the buffer, keep them
                }
                // Everything has been logged, so the next read starts again at offset 0.
                pos = readPos = 0; // Start all over again
            }
        } catch (IOException e) {
            // A read failure counts as no output, letting isStillActive fall through to the exit
            // check.
            return false;
        }
    }

    private void flushAll() {
        // Logs the unlogged bytes as one message regardless of newlines, then empties the buffer.
        if (logOutput && log.isDebugEnabled() && available > 0) {
            log.debug(new String(buffer, pos, available));
        }
        pos = available = readPos = 0;
    }

    private void flushLines() {
        // Without debug logging the new bytes are only marked as consumed.
        if (!logOutput || !log.isDebugEnabled()) {
            pos += available;
            available = 0;
            return;
        }

        // pos + available - readPos equals the count just read, so only new bytes are searched;
        // earlier ones were already scanned.
        int eol = ByteArrayUtils.indexOf(buffer, readPos, pos + available - readPos, (byte) '\n');
        if (eol == -1) {
            return;
        }
        // Logs each complete line without its newline and moves pos past it; e.g. pos 0 and new
        // bytes "ab\ncd" log "ab" and leave pos 3, available 2.
        do {
            int length = eol - pos;
            log.debug(new String(buffer, pos, length));
            available -= length;
            available -= 1;
            pos = eol + 1;
            eol = ByteArrayUtils.indexOf(buffer, pos, available, (byte) '\n');
        } while (eol != -1);
    }

    @Override
    public int exitValue() {
        return javaProcess.exitValue();
    }

    @Override
    public void destroy() {
        javaProcess.destroy();
    }
}
