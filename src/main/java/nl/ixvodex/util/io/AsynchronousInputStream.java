package nl.ixvodex.util.io;

import java.io.InputStream;

/**
 * Input stream for file reads. Reads are passed on to the wrapped stream, with interrupt-caused
 * I/O exceptions turned into Interruption.
 */
public class AsynchronousInputStream extends InputStreamWrapper {
    public AsynchronousInputStream(InputStream inputStream) {
        super(inputStream);
    }

    /** (used by DefaultExtendedDataSource): group of the threads that read ahead for these streams; connections taken on them are not the thread's issued connection. */
    public static final ThreadGroup THREAD_GROUP = new ThreadGroup("_AsynchronousInputStream");

    /** (used by MessageResourceBundle): reads the resource at url; an absent file gives FileNotFoundException. */
    public AsynchronousInputStream(java.net.URL url) throws java.io.IOException {
        this(url.openStream());
    }

    /**
     * Reads four bytes as a big-endian int, like DataInput.readInt.
     */
    public int readInt() throws java.io.IOException {
        return new java.io.DataInputStream(this).readInt();
    }

    /**
     * Reads a string written by DataOutput.writeUTF.
     */
    public String readUTF() throws java.io.IOException {
        return java.io.DataInputStream.readUTF(new java.io.DataInputStream(this));
    }
}
