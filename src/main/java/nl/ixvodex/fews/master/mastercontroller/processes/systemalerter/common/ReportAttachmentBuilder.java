/*
 * Builds the report attachment of an alert, either as one zip file or as concatenated HTML. The
 * reports come from setBuildReports if they were set there. Otherwise each build queries the
 * database through ModuleInstanceReportsRequest. CombinedReportBuilder merges the reports' zipped
 * contents into an in-memory buffer, wrapped in a ZipOutputStream when the zip option is set. The
 * zip option also chooses the file extension, the headers and the MIME type.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.zip.ZipOutputStream;

import javax.mail.internet.InternetHeaders;

import nl.ixvodex.fews.castor.ReportsattachmentType;
import nl.ixvodex.fews.common.mc.Report;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;

public class ReportAttachmentBuilder extends FileContentBuilder
{
    /**
     * When null, every buildFileContents call queries the database again.
     */
    private Report[] builedReports;

    public ReportAttachmentBuilder(ExtendedDataSource dataSource, ReportsattachmentType attachementSpecs)
    {
        super(dataSource, attachementSpecs);
        // The constructor fails early unless the specification has report contents with at least
        // one of the two report selections.
        Arguments.require.notNull( attachementSpecs.getReportcontents() );
        if( attachementSpecs.getReportcontents().getCurrentreportsselection() == null &&
            attachementSpecs.getReportcontents().getLatestreportsselection() == null )
        {
            throw new IllegalArgumentException( "Both CurrentReportSelection and LatestReportSelection are null!" );
        }
    }

    public void setBuildReports(Report[] builcedReports)
    {
        this.builedReports = builcedReports;
    }

    /**
     * The ZipOutputStream wraps the byte buffer, so the buffer holds a complete archive only after
     * the stream is closed.
     */
    public byte[] buildFileContents() throws Exception
    {
        ByteArrayOutputStream attachmentStream = new ByteArrayOutputStream();
        OutputStream outputStream;
        if( ((ReportsattachmentType)getAttachementSpecs()).getZip() )
        {
            outputStream = new ZipOutputStream( attachmentStream );
        }
        else
        {
            outputStream = attachmentStream;
        }

        CombinedReportBuilder combinedReportBuilder = new CombinedReportBuilder( getBuildReports(), outputStream );
        combinedReportBuilder.generateCombinedReport();
        try
        {
            outputStream.flush();
            // Close runs only when bytes were written. Closing a ZipOutputStream that has no
            // entries throws a ZipException, so with no report entries the result is an empty byte
            // array rather than an error.
            if( attachmentStream.size() > 0 )
            {
                outputStream.close();
            }
        }
        catch( IOException e )
        {
            throw new IOException( "Error occurred during the flushing of zipoutput stream.", e );
        }
        return attachmentStream.toByteArray();
    }

    private Report[] getBuildReports() throws SQLException
    {
        return builedReports == null ? getIncludedReportsFromDB() : builedReports;
    }

    /**
     * Both variants use base64 transfer encoding and differ only in the extension and the declared
     * type of the file name.
     */
    @Override
    protected InternetHeaders getInternetHeaders()
    {
        String baseFileName = getBaseFilename( getAttachementSpecs() );
        InternetHeaders headers = new InternetHeaders();
        if( ((ReportsattachmentType)getAttachementSpecs()).getZip() )
        {
            headers.setHeader( "Content-Transfer-Encoding", "base64" );
            headers.setHeader( "Content-Disposition", "attachment;filename=" + baseFileName + ".zip" );
            headers.setHeader( "Content-Type", "application/zip;name=" + baseFileName + ".zip" );
            return headers;
        }
        else
        {
            headers.setHeader( "Content-Transfer-Encoding", "base64" );
            headers.setHeader( "Content-Disposition", "attachment;filename=" + baseFileName + ".html" );
            headers.setHeader( "Content-Type", "text/plain;name=" + baseFileName + ".html" );
            return headers;
        }
    }

    @Override
    protected String getMimeType()
    {
        if( ((ReportsattachmentType)getAttachementSpecs()).getZip() )
        {
            return "application/zip";
        }
        else
        {
            return "text/html";
        }
    }

    /**
     * Creates a new request on each call, so the include and exclude lists are read again from the
     * current specification.
     */
    public Report[] getIncludedReportsFromDB() throws SQLException
    {
        ModuleInstanceReportsRequest moduleInstanceReportsRequest = new ModuleInstanceReportsRequest( super.getDataSource(),((ReportsattachmentType)getAttachementSpecs()).getReportcontents());
        return moduleInstanceReportsRequest.getIncludedReports();
    }
}
