/*
 * Writes a time series collection as one XML document by sending SAX events to an XMLSerializer
 * that streams to the given writer. The root element holds a single header element, which stays
 * open until the end and holds all the output. Each series with profile geometry becomes a
 * riviertak element with one voorspelling per available time. Each series with point geometry adds
 * one waterstand entry to a maximum element. Output order depends on shared state: a pending
 * series header and two flags that record which blocks are still open, plus one attribute buffer
 * that each fill method clears and refills.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;
import java.util.Locale;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class FliwasTimeSeriesSerializer implements TextSerializer<TimeSeriesContent> {

	private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", TimeZoneUtils.GMT, Locale.US, null);
	private final FastDateFormat timeFormat = FastDateFormat.getInstance("HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
	/**
	 * Run time written as datum and tijd in the header element.
	 */
	private long taskRunTimeZero;
	private ContentHandler contentHandler = null;

	// State
	private TimeSeriesHeader currentHeader = null;
	/**
	 * True while a riviertak element is open; it must be closed before the next one starts and at
	 * document end.
	 */
	private boolean startedHeaderRiviertak = false;
	/**
	 * True while a maximum element is open; consecutive point series share it because it is closed
	 * only by a profile event or at document end.
	 */
	private boolean startedHeaderMaximum = false;

	// Resources
	private final AttributesImpl attributesBuffer = new AttributesImpl();

	/**
	 * The run time is only formatted into the header attributes when the document starts.
	 */
	public FliwasTimeSeriesSerializer(final long taskRunTimeZero) {
		this.taskRunTimeZero = taskRunTimeZero;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void serialize(final TimeSeriesContent timeSeriesContent, final LineWriter w, final String firstLineOut) throws Exception {

		// Both formats start on GMT but all dates are written in the content's default time zone,
		// including the run time in the header.
		dateFormat.setTimeZone(timeSeriesContent.getDefaultTimeZone());
		timeFormat.setTimeZone(timeSeriesContent.getDefaultTimeZone());

		final XMLSerializer xmlSerializer = new XMLSerializer();
		// The third argument turns on indented output.
		xmlSerializer.setOutputFormat(new OutputFormat("XML", "UTF-8", true));
		xmlSerializer.setOutputCharStream(w);
		// Every start and end method writes through this handler, so it must be set before
		// startDocument.
		contentHandler = xmlSerializer.asContentHandler();

		startDocument();
		writeTimeSeriesContent(timeSeriesContent);
		endDocument();

		// Flush and close the output
		w.close();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////

	private void startDocument() throws SAXException {
		// Prolog
		contentHandler.startDocument();

		// Root, i.e. collection
		final AttributesImpl nsAttr = new AttributesImpl();
		// Namespace and schema declarations are passed as ordinary attributes of the root element.
		nsAttr.addAttribute("", "xmlns", "xmlns", "CDATA", "http://www.ixvodex.nl/fliwas");
		nsAttr.addAttribute("", "xmlns:xsi", "xmlns:xsi", "CDATA", "http://www.w3.org/2001/XMLSchema-instance");
		nsAttr.addAttribute("", "xsi:schemaLocation", "xsi:schemaLocation", "CDATA", "http://www.ixvodex.nl/fliwas/floriver/settings/fliwas.xsd");
		nsAttr.addAttribute("", "version", "version", "CDATA", "1.0");
		contentHandler.startElement("", "fliwas", "fliwas", nsAttr);

		// Header
		fillHeaderAttributesBuffer();
		// The header is not closed here; riviertak and maximum blocks are written inside it and
		// endDocument closes it.
		contentHandler.startElement(null, null, "header", attributesBuffer);
	}

	private void endDocument() throws Exception {
		// A maximum started while a riviertak was still open is nested inside it, so maximum is
		// closed first.
		if (startedHeaderMaximum) {
			endHeaderMaximum();
		}
		if (startedHeaderRiviertak) {
			endHeaderRiviertak();
		}

		contentHandler.endElement(null, null, "header");
		contentHandler.endElement(null, null, "fliwas");

		contentHandler.endDocument();
	}

	/**
	 * Selects each series in turn and sends it to the profile or point writer based on its
	 * geometry type.
	 */
	private void writeTimeSeriesContent(final TimeSeriesContent timeSeriesContent) throws Exception {
		final int timeSeriesCount = timeSeriesContent.getTimeSeriesCount();
		for (int i = 0; i < timeSeriesCount; i++) {
			// The getters below refer to the series picked by this index.
			timeSeriesContent.setTimeSeriesIndex(i);

			final TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
			writeHeader(header);

			// Any other geometry type throws, which leaves serialize before the document is ended
			// and before the writer is closed.
			final GeometryType geometryType = header.getGeometry().getType();
			if (geometryType == GeometryType.PROFILE)
				writeRiviertak(timeSeriesContent);
			else if (geometryType == GeometryType.POINT)
				writeMaximum(timeSeriesContent);
			else
				throw new IOException("Fliwas serializer does not support arrays of type " + geometryType);
		}
	}

	/**
	 * Stores the header as pending; the first event written for the series takes it and clears it.
	 */
	private void writeHeader(final TimeSeriesHeader header) throws IOException {
		if (header.getLocationId() == null)
			throw new IOException("TimeSeriesHeader contains location == null !");
		currentHeader = header;
	}

	/**
	 * For each available time, reads one value per geometry point and writes them as one
	 * voorspelling event.
	 */
	private void writeRiviertak(final TimeSeriesContent timeSeriesContent) throws Exception {
		// Reusable buffer
		float[] eventValues = Clasz.floats.emptyArray();

		final int timeCount = timeSeriesContent.getContentTimeCount();
		for (int i = 0; i < timeCount; i++) {
			timeSeriesContent.setContentTimeIndex(i);

			if (timeSeriesContent.isTimeAvailable()) {
				final long time = timeSeriesContent.getTime();

				final Geometry geometry = ObjectUtils.requireNonNull(timeSeriesContent.getGeometry(),
						ConfigFile.NONE.message("Grid geometry unknown, all grids are missing and there is no geometry is grids.xml defined"));
				// The buffer is reallocated only when the point count changes and is otherwise
				// reused across times.
				if (eventValues.length != geometry.size()) {
					eventValues = new float[geometry.size()];
				}

				timeSeriesContent.readCoverageValues(eventValues);
				writeEvent(time, eventValues, geometry);
			}
		}
	}

	/**
	 * Passes each available time with its single value to the point event writer.
	 */
	private void writeMaximum(final TimeSeriesContent timeSeriesContent) throws Exception {
		final int timeCount = timeSeriesContent.getContentTimeCount();
		for (int i = 0; i < timeCount; i++) {
			timeSeriesContent.setContentTimeIndex(i);

			if (timeSeriesContent.isTimeAvailable()) {
				writeEvent(timeSeriesContent.getTime(), timeSeriesContent.getValue());
			}
		}
	}

	/**
	 * A NaN returns without taking the pending header, so the first non-NaN available value of the
	 * series is the one written.
	 */
	private void writeEvent(final long time, final float value) throws Exception {
		if (Float.isNaN(value))
			return;

		if (currentHeader != null) {
			// Start the Maximum sub-block
			if (!startedHeaderMaximum) {
				startHeaderMaximum();
			}

			// Write the single event
			writeEventMaximumWaterstand(currentHeader, time, value);

			// Clearing the header makes every later time of the same point series return without
			// output.
			currentHeader = null;
			startedHeaderMaximum = true;
		}
	}

	/**
	 * The first event of a profile series closes any open maximum and open riviertak and starts a
	 * riviertak named after the series; later events add voorspelling blocks to it.
	 */
	private void writeEvent(long time, float[] values, Geometry geometry) throws Exception {
		// End the Maximum sub-block if one was started already
		if (startedHeaderMaximum) {
			endHeaderMaximum();
			startedHeaderMaximum = false;
		}

		// Start a new Riviertak block ?
		if (currentHeader != null) {
			// End a still-open Riviertak block
			if (startedHeaderRiviertak) {
				endHeaderRiviertak();
			}

			// Start the Riviertak block
			startHeaderRiviertak();

			// This runs after startHeaderRiviertak, which still needs the pending header for the
			// name.
			currentHeader = null;
			startedHeaderRiviertak = true;
		}

		// Write one Voorspeling sub-block
		writeEventVoorspeling(time, values, geometry);
	}

	private void startHeaderRiviertak() throws SAXException {
		// The riviertak is named after the pending header's location id.
		fillRiviertakAttributesBuffer(currentHeader.getLocationId());
		contentHandler.startElement(null, null, "riviertak", attributesBuffer);
	}

	private void endHeaderRiviertak() throws SAXException {
		contentHandler.endElement(null, null, "riviertak");
	}

	private void startHeaderMaximum() throws SAXException {
		contentHandler.startElement(null, null, "maximum", null);
	}

	private void endHeaderMaximum() throws SAXException {
		contentHandler.endElement(null, null, "maximum");
	}

	private void writeEventVoorspeling(final long time, final float[] values, final Geometry geometry) throws Exception {
		// A time whose values are all NaN writes no voorspelling element, but its riviertak has
		// already been started.
		if (!FloatArrayUtils.containsNonNaN(values)) {
			return;
		}

		// Header of this sub-block
		fillVoorspellingAttributesBuffer(time);
		contentHandler.startElement(null, null, "voorspelling", attributesBuffer);

		// Data
		for (int i = 0; i < values.length; i++) {
			// Skip missing values
			if (!Float.isNaN(values[i])) {
				// Index i points to the same point in the geometry and in the values filled by
				// readCoverageValues, so getX(i) gives that value's km.
				fillWaterstandAttributesBuffer(geometry.getX(i), values[i]);
				// A start followed at once by an end gives an empty element that holds only
				// attributes.
				contentHandler.startElement("", "waterstand", "waterstand", attributesBuffer);
				contentHandler.endElement(null, null, "waterstand");
			}
		}

		// End voorspeling block
		contentHandler.endElement(null, null, "voorspelling");
	}

	private void writeEventMaximumWaterstand(final TimeSeriesHeader header, final long time, final float value) throws Exception {
		// Write one waterstand value
		fillMaximumWaterstandAttributesBuffer(header.getLocationId(), time, value);
		contentHandler.startElement("", "waterstand", "waterstand", attributesBuffer);
		contentHandler.endElement(null, null, "waterstand");
	}

	/////////////////////////////////////

	private void fillHeaderAttributesBuffer() {
		// <header gebied="fews" datum="1999-08-20" tijd="15:32:00" volgnummer="1.0">
		attributesBuffer.clear();
		attributesBuffer.addAttribute("", "gebied", "gebied", "CDATA", "fews");
		// The header date and time come from the run time, not from any series.
		attributesBuffer.addAttribute("", "datum", "datum", "CDATA", dateFormat.format(taskRunTimeZero));
		attributesBuffer.addAttribute("", "tijd", "tijd", "CDATA", timeFormat.format(taskRunTimeZero));
		attributesBuffer.addAttribute("", "volgnummer", "volgnummer", "CDATA", "1.0");
	}

	private void fillRiviertakAttributesBuffer(final String locationId) {
		// <riviertak naam="$locationId">
		attributesBuffer.clear();
		attributesBuffer.addAttribute("", "naam", "naam", "CDATA", locationId);
	}

	private void fillVoorspellingAttributesBuffer(final long time) {
		// <voorspelling datum="1999-08-20" tijd="00:00:00">
		attributesBuffer.clear();
		attributesBuffer.addAttribute("", "datum", "datum", "CDATA", dateFormat.format(time));
		attributesBuffer.addAttribute("", "tijd", "tijd", "CDATA", timeFormat.format(time));
	}

	private void fillWaterstandAttributesBuffer(final double x, final float value) {
		// <waterstand km="$km" stand="$value">
		attributesBuffer.clear();
		attributesBuffer.addAttribute("", "km", "km", "CDATA", String.valueOf(MathUtils.round(x)));
		// The stand is rounded to two decimals, e.g. 3.14159 becomes 3.14.
		attributesBuffer.addAttribute("", "stand", "stand", "CDATA", String.valueOf(FliwasTimeSeriesSerializer.roundDouble(value, 2)));
	}

	private void fillMaximumWaterstandAttributesBuffer(final String locationId, final long time, final float value) {
		// <waterstand km="$locationID" datum="2011-10-10" tijd="12:00:00" stand="12.34">
		attributesBuffer.clear();
		// For point series the km attribute carries the location id.
		attributesBuffer.addAttribute("", "km", "km", "CDATA", locationId);
		attributesBuffer.addAttribute("", "datum", "datum", "CDATA", dateFormat.format(time));
		attributesBuffer.addAttribute("", "tijd", "tijd", "CDATA", timeFormat.format(time));
		attributesBuffer.addAttribute("", "stand", "stand", "CDATA", String.valueOf(FliwasTimeSeriesSerializer.roundDouble(value, 2)));
	}

	/**
	 * Scales by 10^decimals, rounds to a whole number and scales back; NaN and infinities are
	 * returned unchanged because Math.round would turn NaN into 0 and infinities into long limits.
	 */
	public static final double roundDouble(final double x, final int decimals) {
		if (Double.isNaN(x) || Double.isInfinite(x))
			return x;
		// Worked example, x = 1.2367 and decimals = 2: 123.67 rounds to 124, giving 1.24; halves
		// round up, so -2.345 gives -2.34.
		return ((double) Math.round(x * Math.pow(10, decimals))) / Math.pow(10, decimals);
	}
}
