/*
 * Reads an EA time series XML file or stream through XmlReader, with an EaTimeSeriesContentHandler
 * building the results. Each constructor binds the source and installs a content handler; any
 * setup exception is wrapped in a WorkflowPluginException. read parses, then copies the ordnance
 * datum results into fields. hasOrdnanceDatums and getOrdnanceDatumArrays therefore show the last
 * read and stay false or null before one.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.common.EaTimeSeriesHeader;
import nl.ixvodex.io.XmlReader;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.xml.sax.SAXException;

/*
 * EA time series reader
 */
public class EaTimeSeriesReader extends XmlReader 
	{
	/**
	 * Set only by read, from the content handler after parsing.
	 */
	private TimeSeriesArrays ordnanceDatumArrays;
	private boolean hasOrdnanceDatums;

	/**
	 * Installs a content handler built without unit or flag conversions.
	 */
	public EaTimeSeriesReader(final File file) throws WorkflowPluginException {
		try {
			super.setFile(file);
		}
		catch (final FileNotFoundException e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		}
		catch (final SAXException e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		}
		catch (final ParserConfigurationException e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		}
		super.setContentHandler(new EaTimeSeriesContentHandler());
	}

	/**
	 * Passes the unit and flag conversions to the content handler.
	 */
	public EaTimeSeriesReader(final File file, 
			final UnitConversions unitConverters,
			final FlagConversions timeSeriesFlagConverter) throws WorkflowPluginException {
				try {
					super.setFile(file);
				}
				catch (final FileNotFoundException e) {
					throw new WorkflowPluginException(e.getMessage(), e);
				}
				catch (final SAXException e) {
					throw new WorkflowPluginException(e.getMessage(), e);
				}
				catch (final ParserConfigurationException e) {
					throw new WorkflowPluginException(e.getMessage(), e);
				}
				super.setContentHandler(new EaTimeSeriesContentHandler(unitConverters, timeSeriesFlagConverter));
			}
			

	/**
	 * Stream source: there is no FileNotFoundException to catch, unlike the file constructors.
	 */
	public EaTimeSeriesReader(final InputStream inputStream, 
			final UnitConversions unitConverters,
			final FlagConversions timeSeriesFlagConverter) throws WorkflowPluginException {
				try {
					super.setInputStream(inputStream);
				}
				catch (final SAXException e) {
					throw new WorkflowPluginException(e.getMessage(), e);
				}
				catch (final ParserConfigurationException e) {
					throw new WorkflowPluginException(e.getMessage(), e);
				}
				super.setContentHandler(new EaTimeSeriesContentHandler(unitConverters, timeSeriesFlagConverter));
			}
			


	/**
	 * Does nothing; the reader holds no resource of its own here.
	 */
	public void close() {
	}

	/**
	 * A null or empty array is ignored. Otherwise the cast relies on the
	 * EaTimeSeriesContentHandler that every constructor installs.
	 */
	public void setMissingValues(final float[] missingValues) {
		if (missingValues == null || missingValues.length == 0) {
			return; 
		}
		((EaTimeSeriesContentHandler)super.getContentHandler()).setMissingValues(missingValues);
	}

	/**
	 * A null zone is ignored and the handler keeps its current zone.
	 */
	public void setTimeZone(final TimeZone timeZone) {
		if (timeZone == null) {
			return; 
		}
		((EaTimeSeriesContentHandler)super.getContentHandler()).setTimeZone(timeZone);
	}

	/**
	 * Wraps IOException and SAXException from parsing in a WorkflowPluginException. It returns an
	 * empty arrays object of size 0 when no content handler is set.
	 */
	public TimeSeriesArrays read() throws WorkflowPluginException {
		try {
			super.parse();
		}
		catch (final IOException e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		}
		catch (final SAXException e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		}
		final EaTimeSeriesContentHandler contentHandler = ((EaTimeSeriesContentHandler)super.getContentHandler()); 
		if (contentHandler == null) {
			return new TimeSeriesArrays(EaTimeSeriesHeader.class, 0); 
		}
		TimeSeriesArrays result = contentHandler.getTimeSeriesArrays();
		// Read after parse so the getters reflect this read's ordnance datums.
		hasOrdnanceDatums = contentHandler.hasOrdnanceDatums();
		ordnanceDatumArrays = contentHandler.getOrdnanceDatumArrays();
		return result; 
	}

	public boolean hasOrdnanceDatums() 
	{
		return hasOrdnanceDatums;
	}
	public TimeSeriesArrays getOrdnanceDatumArrays() 
	{
		return ordnanceDatumArrays;
	}
	public File getFile()
	{
		return super.getFile();
	}
}
