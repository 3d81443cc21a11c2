/*
 * XmlReader wrapper that installs a DeprecatedEaTimeSeriesContentHandler, runs the SAX parse in
 * read and copies the handler's main and ordnance-datum results into its own fields. The
 * configuration setters cast the installed handler, so they must be called after construction and
 * before read. Each checked parser or IO exception is rethrown as WorkflowPluginException with the
 * original as cause.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.common.EaTimeSeriesHeader;
import nl.ixvodex.util.io.XmlReader;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.xml.sax.SAXException;

@Deprecated
public class DeprecatedEaTimeSeriesReader extends XmlReader {

    private TimeSeriesArrays ordnanceDatumArrays;
    private boolean hasOrdnanceDatums;

    /**
     * Handler without converters: values are stored unconverted and the first flag attribute is
     * used as the flag.
     */
    public DeprecatedEaTimeSeriesReader(File file) throws WorkflowPluginException {
        super();
        try {
            super.setFile(file);
        } catch (IOException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        } catch (SAXException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
        super.setContentHandler(new DeprecatedEaTimeSeriesContentHandler());
    }

    public DeprecatedEaTimeSeriesReader(File file, UnitConversions unitConverters, FlagConversions flagConversions, TimeSeriesImportContentHandler TimeSeriesImportContentHandler) throws WorkflowPluginException {
        super();
        try {
            super.setFile(file);
        } catch (IOException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        } catch (SAXException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
        super.setContentHandler(new DeprecatedEaTimeSeriesContentHandler(unitConverters, flagConversions, TimeSeriesImportContentHandler));
    }

    /**
     * Same as the file constructor but reads from a stream; setInputStream declares no
     * IOException, so only two exception types are wrapped.
     */
    public DeprecatedEaTimeSeriesReader(InputStream inputStream, UnitConversions unitConverters, FlagConversions flagConversions, TimeSeriesImportContentHandler TimeSeriesImportContentHandler) throws WorkflowPluginException {
        super();
        try {
            super.setInputStream(inputStream);
        } catch (SAXException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
        super.setContentHandler(new DeprecatedEaTimeSeriesContentHandler(unitConverters, flagConversions, TimeSeriesImportContentHandler));
    }


    /**
     * Null or empty lists are ignored, so the handler keeps its default NaN-only missing value.
     */
    public void setMissingValues(float[] theMissingValues) {
        if (theMissingValues == null || theMissingValues.length == 0) {
            return;
        }
        ((DeprecatedEaTimeSeriesContentHandler) super.getContentHandler()).setMissingValues(theMissingValues);
    }

    /**
     * A null zone is ignored, which leaves the handler's GMT default.
     */
    public void setTimeZone(TimeZone timeZone) {
        if (timeZone == null) {
            return;
        }
        ((DeprecatedEaTimeSeriesContentHandler) super.getContentHandler()).setTimeZone(timeZone);
    }

    /**
     * Nothing is released here.
     */
    public void close(){}

    /**
     * Parse errors surface as WorkflowPluginException; when no handler is installed, an empty
     * collection is returned.
     */
    public TimeSeriesArrays read() throws WorkflowPluginException {
        try {
            super.parse();
        } catch (IOException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        } catch (SAXException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
        DeprecatedEaTimeSeriesContentHandler contentHandler = (DeprecatedEaTimeSeriesContentHandler) super.getContentHandler();
        if (contentHandler == null) {
            return new TimeSeriesArrays(EaTimeSeriesHeader.class, 0);
        }
        TimeSeriesArrays timeSeriesArrays = contentHandler.getTimeSeriesArrays();
        // The ordnance fields are only filled by read; before read, hasOrdnanceDatums is false and
        // getOrdnanceDatumArrays returns null.
        hasOrdnanceDatums = contentHandler.hasOrdnanceDatums();
        ordnanceDatumArrays = contentHandler.getOrdnanceDatumArrays();
        return timeSeriesArrays;
    }

    public boolean hasOrdnanceDatums() {
        return this.hasOrdnanceDatums;
    }

    public TimeSeriesArrays getOrdnanceDatumArrays() {
        return this.ordnanceDatumArrays;
    }

    public File getFile() {
        return super.getFile();
    }
}
