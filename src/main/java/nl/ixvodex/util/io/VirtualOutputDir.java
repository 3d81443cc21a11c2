package nl.ixvodex.util.io;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import nl.ixvodex.util.Transaction;

/**
 * A place where a serializer writes files beside its main file. A dir on disk implements the
 * writer and stream methods; an in-memory dir implements createOutputStream and listFileNames,
 * and the writer and stream methods then write through createOutputStream.
 */
public interface VirtualOutputDir extends Closeable {

    default String getName() {
        return toString();
    }

    default LineWriter getWriter(String fileName) throws IOException {
        return new LineWriter(new OutputStreamWriter(getOutputStream(fileName), Charset.defaultCharset()), fileName);
    }

    default BufferedOutputStream getOutputStream(String fileName) throws IOException {
        return new BufferedOutputStream(createOutputStream(fileName, null));
    }

    /**
     * The stream's content is kept once the transaction commits.
     */
    default OutputStream createOutputStream(String fileName, Transaction transaction) throws IOException {
        return getOutputStream(fileName);
    }

    default void delete(String fileName) throws IOException {
        throw new UnsupportedOperationException("delete " + fileName);
    }

    default String[] listFileNames() {
        throw new UnsupportedOperationException("listFileNames");
    }

    @Override
    default void close() throws IOException {
    }
}
