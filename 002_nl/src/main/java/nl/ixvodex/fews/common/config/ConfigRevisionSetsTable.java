/*
 * Stores a configuration revision set as one row of the ConfigRevisionSets table. The revision set
 * is marshalled to XML, gzip-compressed into chunked bytes and bound as the dataSet column, next
 * to the revision id, creating user, comment and change count. One entry point runs the insert
 * through the data source and finishes it with commitInsert. The other prepares the statement on a
 * connection the caller supplies and finishes it with executeInsert.
 */
package nl.ixvodex.fews.common.config;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.castor.ConfigRevisionSetComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;

public final class ConfigRevisionSetsTable {

    /**
     * Only static methods are offered, so instances are never created.
     */
    private ConfigRevisionSetsTable() {}

    public static void addConfigRevisionSet(ExtendedDataSource dataSource, ConfigRevisionSetComplexType configRevisionSetComplexType,
                                            String revisionId, String creationUserId, String commentText, int numberOfChanges) throws Exception {
        // Serialising first means a marshalling failure throws before any database work starts.
        byte[][] bytes = toBytes(configRevisionSetComplexType);

        // The statement text only names the columns; each value is bound by its column name inside
        // the consumer, so the setter order does not have to follow the column order.
        dataSource.execute("INSERT INTO ConfigRevisionSets (creationUserId, commentText, numberOfChanges, revisionId, dataSet)",
            (Consumer<ExtendedPreparedStatement>) statement -> {
                statement.setString("revisionId", revisionId);
                statement.setString("creationUserId", creationUserId);
                statement.setString("commentText", commentText);
                statement.setInt("numberOfChanges", numberOfChanges);
                statement.setBinaryStream("dataSet", new ChunkedByteArrayInputStream(bytes));
                FewsSqlUtils.commitInsert(statement);
            });
    }

    public static void addConfigRevisionSetWithinTransaction(ExtendedConnection connection, ConfigRevisionSetComplexType configRevisionSetComplexType,
                                                             String revisionId, String creationUserId, String commentText, int numberOfChanges) throws Exception {
        byte[][] bytes = toBytes(configRevisionSetComplexType);

        // Try-with-resources closes the statement even when the insert throws, while the caller's
        // connection is left open.
        try (ExtendedPreparedStatement statement = connection.prepareStatement("INSERT INTO ConfigRevisionSets (creationUserId, commentText, numberOfChanges, revisionId, dataSet)")) {
            statement.setString("revisionId", revisionId);
            statement.setString("creationUserId", creationUserId);
            statement.setString("commentText", commentText);
            statement.setInt("numberOfChanges", numberOfChanges);
            statement.setBinaryStream("dataSet", new ChunkedByteArrayInputStream(bytes));
            FewsSqlUtils.executeInsert(statement);
        }
    }
    /**
     * Characters are encoded as UTF-8, buffered, gzip-compressed and collected in a chunked byte
     * stream.
     */
    private static byte[][] toBytes(ConfigRevisionSetComplexType configRevisionSetComplexType) throws IOException {
        ChunkedByteArrayOutputStream outputStream = new ChunkedByteArrayOutputStream();
        try (Writer writer = new OutputStreamWriter(new BufferedOutputStream(new GZIPOutputStream(outputStream)), "UTF-8")) {
            // Closing the writer at the end of the try block flushes the buffer and writes the
            // gzip trailer, so the chunks must only be read after the block.
            CastorUtils.marshal(writer, "configRevisionSets", configRevisionSetComplexType, "configRevisionSets", "configRevisionSets.xsd");
        }
        // The compressed data is returned as an array of chunks rather than one contiguous array.
        return outputStream.getChunks();
    }
}
