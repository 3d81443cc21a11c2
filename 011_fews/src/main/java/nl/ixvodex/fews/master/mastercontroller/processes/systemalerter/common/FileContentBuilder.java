/*
 * Serves as the base for building one e-mail attachment as a MimeBodyPart. getMimeBodyPart copies
 * the headers from the subclass's getInternetHeaders onto a new part. It then wraps the bytes from
 * buildFileContents, together with getMimeType, as the part's content. Subclasses that export log
 * entries can call exportAsCSV, which writes a header line from a row mapper and then one line per
 * entry, built by toValueList. It stops adding lines at a byte limit taken from the attachment
 * spec. The spec and the raised size limit are fixed at construction and read through getters.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.activation.DataHandler;
import javax.mail.Header;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;

import nl.ixvodex.fews.castor.AbstractattachmentType;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.master.common.util.McCsvUtils;
import nl.ixvodex.fews.master.data.logdata.McLogEntriesTableRowMapper;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.DateUtils;

/**
 * Abstract class that should be capable of building any file for attachment to an e-mail.
 */
public abstract class FileContentBuilder {

    /**
     * Only stored and returned by getDataSource; no method in this class queries it.
     */
    private final ExtendedDataSource dataSource;
    /**
     * Size limit in kilobytes; never zero, because the constructor raises a configured 0 to 1.
     */
    private final Integer myMaxAttachmentSize;
    private final AbstractattachmentType myAttachementSpecs;
    /**
     * Fourteen digits from year to second, appended to the filename prefix with no separator.
     */
    protected static final String DATE_FORMAT = "yyyyMMddHHmmss";
    public static final int BYTES_IN_KB = 1024;

    protected AbstractattachmentType getAttachementSpecs() {
        return myAttachementSpecs;
    }

    /**
     * Returns the size in kbytes
     */
    protected Integer getMaxAttachmentSize() {
        return myMaxAttachmentSize;
    }

    public FileContentBuilder(ExtendedDataSource dataSource, AbstractattachmentType attachementSpec) {
        this.dataSource = dataSource;
        myAttachementSpecs = attachementSpec;
        // A configured maximum of 0 becomes 1, so exportAsCSV works with 1 × 1024 = 1024 bytes
        // instead of an empty limit.
        myMaxAttachmentSize = myAttachementSpecs.getMaxsize() == 0 ? 1 : myAttachementSpecs.getMaxsize();
    }

    public MimeBodyPart getMimeBodyPart() throws Exception {
        InternetHeaders headers = getInternetHeaders();
        MimeBodyPart reportPart = new MimeBodyPart();

        // Each header from the subclass is copied by name and value, so the filename and encoding
        // headers of the subclass end up on the part.
        for (Enumeration enumeration = headers.getAllHeaders(); enumeration.hasMoreElements(); ) {
            Header header = (Header) enumeration.nextElement();
            reportPart.setHeader(header.getName(), header.getValue());
        }

        // The content is built at this point, so every call to getMimeBodyPart runs
        // buildFileContents again.
        reportPart.setDataHandler(new DataHandler(new ByteArrayDataSource(buildFileContents(), getMimeType())));
        return reportPart;
    }

    protected abstract String getMimeType();

    /**
     * Provides the name of the file without any suffix.
     */
    protected String getBaseFilename(AbstractattachmentType attachementSpecs) {
        // With prefix "alerts" and the datestamp flag on, the result is "alerts" followed by 14
        // digits of the current time; adding an extension is left to the caller.
        String prefix = attachementSpecs.getFilename().getPrefix();

        if (attachementSpecs.getFilename().getIncludedatestamp()) {
            Date date = new Date();
            String s = "";
            prefix = prefix.concat(new SimpleDateFormat(DATE_FORMAT).format(date));
        }

        return prefix;
    }

    public abstract byte[] buildFileContents() throws Exception;

    /**
     * Build a ByteArrayOutputStream from a LogEntry[].
     *
     * @throws java.io.IOException
     */
    protected ByteArrayOutputStream exportAsCSV(LogEntry[] logEntries, McLogEntriesTableRowMapper tableRowMapper) throws IOException {
        StringBuilder logBuilder = new StringBuilder();
        String headerLine = McCsvUtils.encodeAsLine(tableRowMapper.getColumnNames());
        logBuilder.append(headerLine);
        //Iterate over entries in table, check excess max size per run.
        int maxSize = getMaxAttachmentSize() * BYTES_IN_KB;
        for (LogEntry logEntry : logEntries) {
            String textLine = McCsvUtils.encodeAsLine(toValueList(logEntry));
            int logLineByteSize = textLine.getBytes().length;
            // Sizes are counted as bytes in the platform default charset, the same encoding used
            // to write the output; the header line is always kept, even if it alone exceeds the
            // limit.
            if (maxSize < logBuilder.toString().getBytes().length + logLineByteSize) { //is the max attachmentsize reached?
                // The notice is appended without a size check of its own, and the break also drops
                // every later row, even a shorter one that would still fit.
                logBuilder.append("The attachment size limit of " + getMaxAttachmentSize() + "KB has been reached.");
                break;
            } else {
                logBuilder.append(textLine);
            }
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(logBuilder.toString().getBytes());
        return os;
    }

    /**
     * The 12 values are written by position, so their order must stay the same as the column names
     * the row mapper supplies for the header line.
     */
    protected String[] toValueList(LogEntry entry) {
        String[] stringValues = new String[]{
                entry.getDecoratedTaskRunId(),
                String.valueOf(entry.getId()),
                DateUtils.toString(entry.getCreationTime()),
                entry.getLevel().toString(),
                String.valueOf(entry.getSynchLevel()),
                entry.getMessage(),
                DateUtils.toString(entry.getExpiryTime()),
                entry.getEventCode(),
                entry.getModuleInstanceId(),
                DateUtils.toString(entry.getEventTime()),
                Boolean.toString(entry.isAcknowledged()),
                Boolean.toString(entry.isProcessed())
        };
        return stringValues;
    }

    public ExtendedDataSource getDataSource() {
        return dataSource;
    }

    protected abstract InternetHeaders getInternetHeaders();

}
