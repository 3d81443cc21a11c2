/*
 * Opens a file with OdsStore and passes its point-type series that match the wanted headers to a
 * content handler. setTimeSeriesHeaders must be called before parse. For each point parameter and
 * location, every matching wanted header starts a new series, and that header's first qualifier is
 * read as an integer layer. All times of the parameter are then emitted, shifted by the handler's
 * default time zone offset.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;

import nl.ixvodex.lib.ods.OdsStore;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.log4j.Logger;

public class OdsStoreTimeSeriesParser 
implements FileParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer {
	private static final Logger log = Logger.getLogger(OdsStoreTimeSeriesParser.class);

	/**
	 * Must be set before parse; the matching loop reads it without a null check.
	 */
	private TimeSeriesHeader[] wantedHeaders;
	private OdsStore ods;

	@Override
	public void parse(final File file, final TimeSeriesContentHandler contentHandler) throws Exception {

		ods = new OdsStore(file);
		String[] parameters = ods.getParameters();
		for (String parameter : parameters) {
			OdsStore.TimeSeriesType type = ods.getTimeSeriesType(parameter);
			if (type == OdsStore.TimeSeriesType.POINT) {
				String[] locations = ods.getLocations(parameter);
				for (String location : locations) {
					// One header object is made per location and reused for every matching wanted
					// header, so its fields are overwritten each time.
					DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
					for (TimeSeriesHeader header : wantedHeaders) {
						if (header.getParameterId().equals(parameter) && header.getLocationId().equals(location)) {
							if (header.getQualifierCount() == 0) {
								throw new IllegalStateException("Qualifiers should be available for OdsStoreTimeSeriesParser");
							}
							// The first qualifier must be integer text, for example "3" for layer
							// 3; any other text throws NumberFormatException.
							int zLayer = Integer.parseInt(header.getQualifierId(0));

							timeSeriesHeader.setLocationId(location);
							timeSeriesHeader.setParameterId(parameter);
							timeSeriesHeader.setQualifierIds(header.getQualifierId(0));

							contentHandler.setNewTimeSeriesHeader(timeSeriesHeader);

							// Uses the raw offset, which ignores daylight saving. For GMT+1,
							// 3600000 ms is subtracted from every time.
							long timeCorrection = contentHandler.getDefaultTimeZone().getRawOffset();
							double[] times = ods.getTimes(parameter);

							if (log.isDebugEnabled()) {
								log.debug("Importing point-based time series, parameter: " + header.getParameterId() + ", location: " + header.getLocationId() + ", layer: " + zLayer + ", times: " + times.length);
							}

							// Requests the values from the first to the last time, and values[n]
							// pairs with times[n]; an empty times array throws at times[0].
							float[] values = ods.getLocationTimeSeriesValues(parameter, location, times[0], times[times.length - 1], zLayer);
							for (int n = 0; n < times.length; n++) {
								contentHandler.setTime(DateUtils.toDate(times[n]).getTime() - timeCorrection);
								contentHandler.setValue(values[n]);
								contentHandler.applyCurrentFields();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void setTimeSeriesHeaders(final TimeSeriesHeader[] timeSeriesHeaders) {
		this.wantedHeaders = timeSeriesHeaders;
	}
}
