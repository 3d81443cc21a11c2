/*
 * Base for attachment builders that turn generated file bytes into a MIME body part for an alert
 * mail. A subclass supplies the headers, the MIME type and the content. getMimeBodyPart copies the
 * headers onto a new part and wraps the bytes in an in-memory read-only DataSource. The base also
 * offers shared helpers: a file name that can carry a GMT timestamp, and CSV export of log entries
 * capped at a configured size in KB.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Header;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;

import nl.ixvodex.fews.castor.AbstractattachmentType;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.master.common.util.CSVUtils;
import nl.ixvodex.fews.master.data.logdata.McLogEntriesTableRowMapper;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;

/**
 * Builds the content of a file attachment.
 *
 */
public abstract class FileContentBuilder
{

    private final ExtendedDataSource dataSource;
    private final AbstractattachmentType myAttachementSpecs;
    /**
     * The limit is in KB; it is multiplied by BYTES_IN_KB wherever a byte limit is needed.
     */
    private final Integer myMaxAttachmentSize;

    protected AbstractattachmentType getAttachementSpecs()
    {
        return myAttachementSpecs;
    }

    protected Integer getMaxAttachmentSize()
    {
        return myMaxAttachmentSize;
    }

    public FileContentBuilder( ExtendedDataSource dataSource, AbstractattachmentType attachementSpecs)
    {
        this.dataSource = dataSource;
        this.myAttachementSpecs = attachementSpecs;
        // A configured max size of 0 is turned into 1, so the CSV limit becomes 1024 bytes rather
        // than zero.
        this.myMaxAttachmentSize = myAttachementSpecs.getMaxsize() == 0 ? 1 : myAttachementSpecs.getMaxsize();
    }

    /**
     * Headers are requested before buildFileContents runs, so a subclass must not rely on the
     * content being built when it makes its headers.
     */
    public MimeBodyPart getMimeBodyPart() throws Exception
    {
        InternetHeaders headers = getInternetHeaders();
        MimeBodyPart attachmentPart = new MimeBodyPart();

        for( Enumeration headerEnum = headers.getAllHeaders(); headerEnum.hasMoreElements(); )
        {
            Header header = (Header) headerEnum.nextElement();
            attachmentPart.setHeader( header.getName(), header.getValue() );
        }

        // The data handler takes its content type from getMimeType, separately from any
        // Content-Type header copied above.
        attachmentPart.setDataHandler( new DataHandler( new ByteArrayDataSource( buildFileContents(), getMimeType() )));
        return attachmentPart;
    }

    protected abstract String getMimeType();


    /**
     * When the date stamp is enabled, the current time is appended in GMT as 14 digits in
     * yyyyMMddHHmmss form, e.g. prefix "alert" becomes "alert" followed by that 14-digit stamp.
     * The extension is added by the subclass.
     */
    protected String getBaseFilename(AbstractattachmentType attachementSpecs)
    {
        String baseName = attachementSpecs.getFilename().getPrefix();
        if( attachementSpecs.getFilename().getIncludedatestamp() )
        {
            Date date = new Date();
            String millis = "";
            baseName = baseName.concat( FastDateFormat.getInstance( DATE_FORMAT, TimeZoneUtils.GMT, Locale.US, null ).format( date ) );
        }
        return baseName;
    }

    public abstract byte[] buildFileContents() throws Exception;

    protected abstract InternetHeaders getInternetHeaders();
    protected static final String DATE_FORMAT = "yyyyMMddHHmmss";
    public static final int BYTES_IN_KB = 1024;

    /**
     * The header line is always written first and is not checked against the limit. Each entry
     * line is appended only if the bytes so far plus the line stay within the limit. For example,
     * with maxsize 2 the limit is 2048 bytes: with 2000 bytes written, a 60-byte line gives 2060
     * and stops the export with a notice. An empty result yields just the header line.
     */
    protected ByteArrayOutputStream exportAsCSV(LogEntry[] result, McLogEntriesTableRowMapper logEntriesTableRowMapper) throws IOException
    {
        StringBuilder csvData = new StringBuilder();
        csvData.append( CSVUtils.encodeAsLine( logEntriesTableRowMapper.getColumnNames() ) );
        int maxSize = getMaxAttachmentSize() * BYTES_IN_KB;
        for( LogEntry logEntry : result )
        {
            String logString = CSVUtils.encodeAsLine( toValueList(logEntry) );
            int messageSize = logString.getBytes().length;
            if( maxSize < csvData.toString().getBytes().length + messageSize )
            {
                csvData.append( "The attachment size limit of " + getMaxAttachmentSize() + "KB has been reached." );
                break;
            }
            else
            {
                csvData.append( logString );
            }
        }
        ByteArrayOutputStream attachmentStream = new ByteArrayOutputStream();
        attachmentStream.write( csvData.toString().getBytes() );

        return attachmentStream;
    }

    /**
     * Gives 12 values per log entry, in this fixed order, which becomes the CSV column order of
     * each row. The times are formatted by DateUtils and the booleans as "true" or "false".
     */
    protected String[] toValueList(LogEntry entry) {

        return new String[] {
            entry.getDecoratedTaskRunId(),
            String.valueOf( entry.getId() ),
            DateUtils.toString( entry.getCreationTime() ),
            entry.getLevel().toString(),
            String.valueOf( entry.getSynchLevel() ),
            entry.getMessage(),
            DateUtils.toString( entry.getExpiryTime() ),
            entry.getEventCode(),
            entry.getModuleInstanceId(),
            DateUtils.toString( entry.getEventTime() ),
            Boolean.toString( entry.isAcknowledged() ),
            Boolean.toString( entry.isProcessed() )
        };
    }

    public ExtendedDataSource getDataSource()
    {
        return dataSource;
    }

    /**
     * Read-only in-memory DataSource. Each getInputStream call returns a new stream positioned at
     * the start of the same array, so the mail code can read the content more than once.
     */
    private class ByteArrayDataSource implements DataSource
    {
        private final byte[] reportBytes;
        private final String mimeType;


        public ByteArrayDataSource(byte[] reportBytes, String mimeType)
        {
            this.reportBytes = reportBytes;
            this.mimeType = mimeType;
        }

        @Override
        public InputStream getInputStream() throws IOException
        {
            return new ByteArrayInputStream( reportBytes );
        }

        @Override
        public OutputStream getOutputStream() throws IOException
        {
            // Writing is not supported; the content is fixed when the data source is constructed.
            throw new UnsupportedOperationException( "output stream into ByteArrayDataSource not supported" );
        }

        @Override
        public String getContentType()
        {
            return mimeType;
        }

        @Override
        public String getName()
        {
            return "ByteArrayDataSource";
        }
    }
}
