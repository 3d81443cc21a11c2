/*
 * Streams a PI "Samples" XML document through an XMLStreamWriter, one sample per call.
 * serializeStartDocument must come first: it stores the writer that every later call uses and
 * writes the root, namespaces, version and time zone. serializeContent then writes one sample
 * element per call, and serializeEndDocument closes the root. setTimeZone should run before the
 * start document: it builds the date and time formats, which stay null until then, and sets the
 * zone the document reports. The PI version given to the constructor decides which optional
 * attributes appear.
 */
package nl.ixvodex.fews.pi;

import java.util.Locale;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.XmlChunkedSerializer;
import nl.ixvodex.util.timeseries.SampleContent;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public final class PiSamplesSerializer implements XmlChunkedSerializer<SampleContent> {
	private PiVersion piVersion = PiVersion.VERSION_1_21;
	private FastDateFormat dateFormat = null;
	private FastDateFormat timeFormat = null;
	private TimeZone timeZone = TimeZoneUtils.GMT;

	/**
	 * Set by serializeStartDocument; every other write method uses it, so calling them first fails
	 * on null.
	 */
	private XMLStreamWriter writer = null;
	/**
	 * Scratch buffer for number formatting, created on first use and reused for every value.
	 */
	private char[] charBuffer = null;
	/**
	 * Parallel arrays forming a per-slot cache of the last time formatted and its date and time
	 * strings.
	 */
	private final long[] cachedTimes = new long[5];
	private final String[] cachedDateStrings = new String[5];
	private final String[] cachedTimeStrings = new String[5];

	/**
	 * Left null unless set; only ONLY_HEADERS changes behaviour, by suppressing the samples table.
	 */
	private PiTimeSeriesSerializer.EventDestination eventDestination = null;

	public PiSamplesSerializer(final PiVersion piVersion) {
		this.piVersion = piVersion;
	}

	public void serializeStartDocument(final XMLStreamWriter writer, final String virtualFileName) throws Exception {
		this.writer = writer;

		writer.writeStartDocument();
		writer.writeStartElement("Samples");
		writer.setDefaultNamespace("http://www.ixvodex.nl/fews/PI");
		writer.writeNamespace("", "http://www.ixvodex.nl/fews/PI");

		writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		writer.writeAttribute("xsi:schemaLocation", PiSchemaLocations.get("pi_samples.xsd"));
		writer.writeAttribute("version", piVersion.toString());
		writer.writeAttribute("xmlns:fs", "http://www.ixvodex.nl/fews/fs");
		writer.writeAttribute("xmlns:qualifierId", "http://www.ixvodex.nl/fews/qualifierId");

		// Reads the timeZone field now, so a zone set after this call does not change the written
		// header.
		writeTimeZone(writer);
	}

	@Override
	public void serializeContent(final SampleContent sampleContent) throws Exception {
		writer.writeStartElement("sample");
		writer.writeAttribute("id", sampleContent.getSampleId());

		writeSample(sampleContent);

		writer.writeEndElement();
	}

	private void writeSample(final SampleContent sampleContent) throws Exception {
		// A sample with no time series gets an empty sample element: no header and no table.
		if (sampleContent.getTimeSeriesCount() == 0) return;

		// The header is taken from the first time series only; the others contribute rows to the
		// table.
		final TimeSeriesHeader header = sampleContent.getTimeSeriesHeader(0);

		writer.writeStartElement("header");
		if (header.getModuleInstanceId() != null) {
			PiSerializerUtils.writeElement(writer, "moduleInstanceId", header.getModuleInstanceId());
		}
		// A missing location id is written as "unknown", so the locationId element is always
		// present.
		PiSerializerUtils.writeElement(writer, "locationId", header.getLocationId() == null ? "unknown" : header.getLocationId());
		// Uses cache slot 0; a sample time of Long.MIN_VALUE leaves out the sampleDate element.
		writeTime("sampleDate", sampleContent.getTime(), 0);
		PiSerializerUtils.writeCoordinates(writer, header, piVersion);
		writer.writeEndElement();

		if (eventDestination == PiTimeSeriesSerializer.EventDestination.ONLY_HEADERS) return;

		// Called only when there is at least one time series, so the loop below always opens the
		// table that the final writeEndElement closes.
		writeSamplesTable(sampleContent);
	}

	private void writeSamplesTable(final SampleContent event) throws XMLStreamException {
		TimeSeriesHeader header;
		Properties properties = Properties.NONE;
		boolean tableElementWritten = false;
		for (int i = 0; i < event.getTimeSeriesCount(); i++) {
			// This block runs once, on the first row: sample-level properties are written before
			// the table element, and only when they differ from NONE.
			if (!tableElementWritten) {
				final Properties samplesProperties = event.getSampleProperties();
				if (!samplesProperties.fastEquals(properties)) {
					properties = samplesProperties;
					PiSerializerUtils.writePropertiesIfNeeded(properties, piVersion, writer, dateFormat, timeFormat);
				}
				tableElementWritten = true;
				writer.writeStartElement("table");
			}

			final Properties eventProperties = event.getProperties(i);
			// From version 1.34 on, non-empty properties of a row are written just before that
			// row's element.
			if (piVersion.getIntId() >= PiVersion.VERSION_1_34.getIntId() && !eventProperties.isEmpty()) {
				PiSerializerUtils.writeProperties(eventProperties, writer, dateFormat, timeFormat);
			}
			// An empty element, so the attributes written next, up to unit, all belong to this
			// row.
			writer.writeEmptyElement("row");

			header = event.getTimeSeriesHeader(i);
			writer.writeAttribute("parameterId", header.getParameterId());
			for (int j = 0; j < header.getQualifierCount(); j++) {
				final String qualifierId = header.getQualifierId(j);
				// Qualifiers are numbered from 1: the first becomes attribute qualifierId:q1, the
				// second qualifierId:q2.
				writer.writeAttribute("qualifierId:q" + (j + 1), qualifierId);
			}

			writeFlagsStateUserComment(writer, event, piVersion, i);
			writeValue(event, i);

			writer.writeAttribute("unit", header.getUnit());
		}
		writer.writeEndElement();
	}

	/**
	 * Writes the flag for row i and adds the optional attributes by version: flag source from
	 * 1.11, per-column flag sources from 1.19 as "fs:" plus the column id, state from 1.31 in
	 * lower case and only when not NORMAL, comment from 1.3 and user from 1.10, each only when
	 * present.
	 */
	public static void writeFlagsStateUserComment(final XMLStreamWriter writer, final SampleContent sampleContent, final PiVersion piVersion, final int i) throws XMLStreamException {
		writer.writeAttribute("flag", sampleContent.getStringFlag(i));

		if (piVersion.getIntId() >= PiVersion.VERSION_1_11.getIntId()) {
			final String flagSourceId = sampleContent.getFlagSource(i);
			if (flagSourceId != null) {
				writer.writeAttribute("flagSource", flagSourceId);
			}
		}

		if (piVersion.getIntId() >= PiVersion.VERSION_1_19.getIntId()) {
			for (int j = 0; j < sampleContent.getFlagSourceColumnsCount(i); j++) {
				final String columnFlagSourceId = sampleContent.getColumnFlagSource(i, j);
				if (columnFlagSourceId != null) {
					writer.writeAttribute("fs:" + sampleContent.getFlagSourceColumnId(i, j), columnFlagSourceId);
				}
			}
		}

		if (piVersion.ordinal() >= PiVersion.VERSION_1_31.ordinal() && sampleContent.getState(i) != State.NORMAL) {
			writer.writeAttribute("state", sampleContent.getState(i).toString().toLowerCase(Locale.US));
		}

		if (piVersion.getIntId() >= PiVersion.VERSION_1_3.getIntId()) {
			final String comment = sampleContent.getComment(i);
			if (comment != null) {
				writer.writeAttribute("comment", comment);
			}
		}

		if (piVersion.getIntId() >= PiVersion.VERSION_1_10.getIntId()) {
			final String user = sampleContent.getUser(i);
			if (user != null) {
				writer.writeAttribute("user", user);
			}
		}
	}

	private void writeValue(final SampleContent sampleContent, final int sampleIndex) throws XMLStreamException {
		final float value = sampleContent.getValue(sampleIndex);
		char[] chars = charBuffer;
		if (chars == null) {
			chars = new char[15];
			charBuffer = chars;
		}

		// NaN is written as the literal "NaN" and is not passed to the number formatter.
		if (MathUtils.equals(value, Float.NaN)) {
			writer.writeAttribute("value", "NaN");
		} else {
			// The formatter fills the shared buffer and returns the end index; only the characters
			// up to that index form the value.
			final int endIdx = TextUtils.format(chars, 0, value, '.', 0, 10);
			writer.writeAttribute("value", new String(charBuffer).substring(0, endIdx));
		}

		// The detection attribute is added only from version 1.29 on and only when the row has a
		// detection symbol.
		if ((piVersion.ordinal() >= PiVersion.VERSION_1_29.ordinal()) && (!"".equals(sampleContent.getDetectionSymbol(sampleIndex)))) {
			writer.writeAttribute("detection", sampleContent.getDetectionSymbol(sampleIndex));
		}
	}

	private void writeTime(final String name, final long time, final int objIndex) throws XMLStreamException {
		// Long.MIN_VALUE marks "no time", so the element is left out entirely.
		if (time == Long.MIN_VALUE) return;
		writer.writeEmptyElement(name);
		updateDateTimeStringCache(time, objIndex);
		writer.writeAttribute("date", cachedDateStrings[objIndex]);
		writer.writeAttribute("time", cachedTimeStrings[objIndex]);
	}

	private void updateDateTimeStringCache(final long time, final int objIndex) {
		// Formatting is redone only when the slot is empty or the time differs from the last one stored in it.
		if (cachedTimes[objIndex] == time && cachedDateStrings[objIndex] != null) return;

		cachedTimes[objIndex] = time;
		// dateFormat and timeFormat are null until setTimeZone has run, so writing a time before
		// that fails here.
		cachedDateStrings[objIndex] = dateFormat.format(time);
		cachedTimeStrings[objIndex] = timeFormat.format(time);
	}

	public void serializeEndDocument() throws Exception {
		writer.writeEndElement();
		writer.writeEndDocument();
	}

	public void setTimeZone(final TimeZone timeZone) {
		this.timeZone = timeZone;
		// Dates use yyyy-MM-dd and times HH:mm:ss in Locale.US, both in the given zone, matching
		// the date and time attributes written by writeTime.
		dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", timeZone, Locale.US, dateFormat);
		timeFormat = FastDateFormat.getInstance("HH:mm:ss", timeZone, Locale.US, timeFormat);
	}

	private void writeTimeZone(final XMLStreamWriter writer) throws XMLStreamException {
		// A zone with daylight saving is written by its ID; any other zone is written as its
		// offset in hours.
		if (timeZone.useDaylightTime()) {
			PiSerializerUtils.writeElement(writer, "daylightSavingObservingTimeZone", timeZone.getID());
		} else {
			PiSerializerUtils.writeElement(writer, "timeZone", String.valueOf(TimeZoneUtils.getTimeZoneOffsetHours(timeZone)));
		}
	}

	public void setEventDestination(final PiTimeSeriesSerializer.EventDestination eventDestination) {
		this.eventDestination = eventDestination;
	}
}
