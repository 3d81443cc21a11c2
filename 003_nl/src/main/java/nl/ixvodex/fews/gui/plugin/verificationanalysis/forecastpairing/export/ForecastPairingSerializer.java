/*
 * Writes forecast pairings as an XML table whose root holds a creation time, a time zone element
 * and one floodPeriod element per flood period. Each flood period nests forecastLocation elements,
 * and each location nests forecastPairing elements that carry all their data as attributes. The
 * writer and the date and time formats are fields set by serializeStartDocument, so it must run
 * before serializeContent. serializeEndDocument then closes the root element it opened. Dates are
 * split into separate yyyy-MM-dd and HH:mm:ss strings in the constructor's time zone.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.export;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.FloodLocationData;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod.FloodPeriodData;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.ForecastPairing;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.ForecastPairings;
import nl.ixvodex.fews.system.data.runs.FloodPeriod;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.io.VirtualOutputDir;
import nl.ixvodex.util.io.VirtualOutputDirConsumer;
import nl.ixvodex.util.io.XmlChunkedSerializer;

public class ForecastPairingSerializer implements XmlChunkedSerializer<ForecastPairings>, VirtualOutputDirConsumer {
	private XMLStreamWriter writer = null;
	private FastDateFormat dateFormat = null;
	private FastDateFormat timeFormat = null;
	/**
	 * Time zone for every date and time format the serializer builds.
	 */
	private final TimeZone timeZone;

	public ForecastPairingSerializer(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	@Override
	public void setVirtualOutputDir(VirtualOutputDir virtualOutputDir) {
	}

	@Override
	public void serializeStartDocument(XMLStreamWriter writer, String fileName) throws Exception {
		this.writer = writer;
		// Each instant is written as two strings, such as "2020-01-31" and "14:05:00", in the
		// configured zone.
		dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", timeZone, Locale.US, dateFormat);
		timeFormat = FastDateFormat.getInstance("HH:mm:ss", timeZone, Locale.US, timeFormat);

		writer.writeStartDocument();

		// forecastPairingTable
		writer.writeStartElement("forecastPairingTable");
		// Binds the default namespace and declares it on the root, so the unprefixed child
		// elements belong to it.
		writer.setDefaultNamespace("http://www.ixvodex.nl/fews/FP");
		writer.writeNamespace("", "http://www.ixvodex.nl/fews/FP");
		// The xsi prefix is declared with a plain attribute, which lets the next line use
		// xsi:schemaLocation.
		writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		writer.writeAttribute("xsi:schemaLocation", ForecastPairingSchemaLocations.get("fp_table.xsd"));
	}

	@Override
	public void serializeContent(ForecastPairings pairings) throws Exception {
		// The clock is read once, so the date and time attributes describe the same instant.
		final long systemTime = System.currentTimeMillis();
		writer.writeStartElement("creationTime");
		writer.writeAttribute("date", dateFormat.format(systemTime));
		writer.writeAttribute("time", timeFormat.format(systemTime));
		writer.writeEndElement(); // end of "creationTime"

		writer.writeStartElement("timeZone");
		writer.writeCharacters("0.0");
		writer.writeEndElement(); // end of "timeZone"

		for (FloodPeriodData floodPeriodData : pairings.getFloodPeriods()) {
			FloodPeriod period = floodPeriodData.getFloodPeriod();

			writer.writeStartElement("floodPeriod");

			writer.writeStartElement("areaId");
			writer.writeCharacters(period.getAreaId());
			writer.writeEndElement(); // end of "areaId"

			// areaName is optional and is left out when the data has no name.
			if (floodPeriodData.getAreaName() != null) {
				writer.writeStartElement("areaName");
				writer.writeCharacters(floodPeriodData.getAreaName());
				writer.writeEndElement(); // end of "areaName"
			}

			writer.writeStartElement("floodPeriodStart");
			writer.writeAttribute("date", dateFormat.format(period.getPeriod().getStartTime()));
			writer.writeAttribute("time", timeFormat.format(period.getPeriod().getStartTime()));
			writer.writeEndElement(); // end of "floodPeriodStart"

			writer.writeStartElement("floodPeriodEnd");
			writer.writeAttribute("date", dateFormat.format(period.getPeriod().getEndTime()));
			writer.writeAttribute("time", timeFormat.format(period.getPeriod().getEndTime()));
			writer.writeEndElement(); // end of "floodPeriodEnd"

			writer.writeStartElement("description");
			writer.writeCharacters(period.getDescription());
			writer.writeEndElement(); // end of "description"

			writer.writeStartElement("status");
			writer.writeCharacters(period.getStatus().toString());
			writer.writeEndElement(); // end of "status"

			// A flood period with no location list still gets a floodPeriod element, just with no
			// forecastLocation children.
			List<FloodLocationData> floodLocationList = pairings.getFloodLocations(floodPeriodData);
			if (floodLocationList == null) floodLocationList = new ArrayList<>();
			exportForecastLocations(pairings, floodLocationList);

			writer.writeEndElement(); // end of "floodPeriod"
		}
	}

	/**
	 * Writes one forecastLocation per entry, with its id, name and both maximum severities,
	 * followed by that location's pairings.
	 */
	private void exportForecastLocations(ForecastPairings pairings, List<FloodLocationData> floodLocationList) throws XMLStreamException {
		for (FloodLocationData floodLocation : floodLocationList) {
			writer.writeStartElement("forecastLocation");

			writer.writeStartElement("locationId");
			writer.writeCharacters(floodLocation.getLocation().getId());
			writer.writeEndElement(); // end of "locationId"

			writer.writeStartElement("locationName");
			writer.writeCharacters(floodLocation.getLocation().getName());
			writer.writeEndElement(); // end of "locationName"

			writer.writeStartElement("maximumForecastSeverity");
			writer.writeCharacters(floodLocation.getForecastSeverity());
			writer.writeEndElement(); // end of "maximumForecastSeverity"

			writer.writeStartElement("maximumObservedSeverity");
			writer.writeCharacters(floodLocation.getObservedSeverity());
			writer.writeEndElement(); // end of "maximumObservedSeverity"

			// A location with no pairing list is written with no forecastPairing children.
			List<ForecastPairing> pairingsList = pairings.getFloodLocationForecastList(floodLocation);
			if (pairingsList == null) pairingsList = new ArrayList<>();
			exportForecastPairings(pairingsList);

			writer.writeEndElement(); // end of "forecastLocation"
		}
	}

	/**
	 * Writes one empty forecastPairing element per pairing. XMLStreamWriter accepts attributes
	 * only until the element gets content, so every helper called here writes attributes only.
	 */
	private void exportForecastPairings(List<ForecastPairing> pairings) throws XMLStreamException {
		for (int i = 0; i < pairings.size(); i++) {
			ForecastPairing pairing = pairings.get(i);
			writer.writeStartElement("forecastPairing");
			// A missing warning number is written as the text "NaN" rather than being left out.
			writer.writeAttribute("forecastWarningNumber", pairing.getWarningNumber() == null ? "NaN" : Long.toString(pairing.getWarningNumber()));
			writer.writeAttribute("forecastDate", dateFormat.format(pairing.getForecastTime()));
			writer.writeAttribute("forecastTime", timeFormat.format(pairing.getForecastTime()));
			// Without a warning time zone the attribute falls back to "00:00".
			writer.writeAttribute("forecastTimeZone", pairing.getForecastWarningTimeZone() != null ? "" + pairing.getForecastWarningTimeZoneString() : "00:00");
			exportWarningNextIssueDate(pairing);
			if (pairing.getFloodPredictionType() != null) {
				writer.writeAttribute("forecastPredictionType", pairing.getFloodPredictionType());
			}
			if (pairing.getForecastLevel() != null) {
				writer.writeAttribute("forecastLevel", pairing.getForecastLevel());
			}
			if (pairing.getForecastSeverity() != null) {
				writer.writeAttribute("forecastSeverity", pairing.getForecastSeverity());
			}
			writer.writeAttribute("forecastValue", Float.toString(pairing.getForecastValue()));

			// Adds min and max attributes only when the range differs from the single value.
			exportForecastValueRange(pairing.getForecastValue(), pairing.getForecastLowerValue(), pairing.getForecastUpperValue());

			if (pairing.getForecastTimeType() != null) {
				writer.writeAttribute("forecastTimeType", pairing.getForecastTimeType());
			}
			writer.writeAttribute("forecastWarningDate", dateFormat.format(pairing.getForecastWarningTime()));
			writer.writeAttribute("forecastWarningTime", timeFormat.format(pairing.getForecastWarningTime()));
			if (pairing.getForecastPartDay() != null) {
				writer.writeAttribute("partOfDay", pairing.getForecastPartDay());
			}
			exportForecastTimeRange(pairing);
			writer.writeAttribute("forecastLeadTime", Double.toString(pairing.getForecastLeadTime().doubleValue()));

			if (pairing.getObservedCharacteristics() != null) {
				writer.writeAttribute("observedCharacteristics", pairing.getObservedCharacteristics());
			}
			// observedDate and observedTime are both written or both left out, depending on
			// whether there is an observed time.
			if (pairing.getObservedTime() != null) {
				writer.writeAttribute("observedDate", dateFormat.format(pairing.getObservedTime()));
			}
			if (pairing.getObservedTime() != null) {
				writer.writeAttribute("observedTime", timeFormat.format(pairing.getObservedTime()));
			}
			// A NaN observed value means no observation, so the attribute is left out.
			if (!Float.isNaN(pairing.getObservedValue())) {
				writer.writeAttribute("observedValue", Float.toString(pairing.getObservedValue()));
			}
			// A missing observed lead time is written as "NaN", like a missing warning number.
			writer.writeAttribute("observedLeadTime", pairing.getObservedLeadTime() == null ? "NaN" : Double.toString(pairing.getObservedLeadTime().doubleValue()));

			if (pairing.getForecastStatus() != null) {
				writer.writeAttribute("pairingStatus", pairing.getForecastStatus());
			}
			if (pairing.getComment() != null) {
				writer.writeAttribute("comments", pairing.getComment());
			}
			// The duplicate flag is always present, as "Yes" or "No".
			writer.writeAttribute("duplicate", pairing.isDuplicate() ? "Yes" : "No");
			writer.writeEndElement(); // end of "forecastPairing"
		}
	}

	private void exportForecastTimeRange(ForecastPairing pairing) throws XMLStreamException {
		// A start or end time of Long.MIN_VALUE is treated as absent, the same as null, so its
		// date and time attributes are left out.
		Date startTime = pairing.getForecastWarningStartTime() != null && pairing.getForecastWarningStartTime().getTime() != Long.MIN_VALUE ? pairing.getForecastWarningStartTime() : null;
		Date endTime = pairing.getForecastWarningEndTime() != null && pairing.getForecastWarningEndTime().getTime() != Long.MIN_VALUE ? pairing.getForecastWarningEndTime() : null;

		if (startTime != null) {
			writer.writeAttribute("forecastPredictionStartDate", dateFormat.format(startTime));
			writer.writeAttribute("forecastPredictionStartTime", timeFormat.format(startTime));
		}
		if (endTime != null) {
			writer.writeAttribute("forecastPredictionEndDate", dateFormat.format(endTime));
			writer.writeAttribute("forecastPredictionEndTime", timeFormat.format(endTime));
		}
	}

	private void exportForecastValueRange(float value, float forecastLowerValue, float forecastUpperValue) throws XMLStreamException {
		// If either bound is NaN, no range is written. With value 3.0, bounds 3.0 and 3.0 are also
		// skipped, while bounds 2.5 and 3.5 are written as "2.5" and "3.5".
		if (!Float.isNaN(forecastLowerValue) && !Float.isNaN(forecastUpperValue)) {
			if (forecastLowerValue != value || forecastUpperValue != value) {
				writer.writeAttribute("forecastMinValue", Float.toString(forecastLowerValue));
				writer.writeAttribute("forecastMaxValue", Float.toString(forecastUpperValue));
			}
		}
	}

	/**
	 * Writes the next-issue text and the next-issue date and time independently, and leaves out
	 * whichever part is null.
	 */
	private void exportWarningNextIssueDate(ForecastPairing pairing) throws XMLStreamException {
		final String nextIssueText = pairing.getWarningNextIssueText();
		if (nextIssueText != null) {
			writer.writeAttribute("forecastWarningNextIssueText", nextIssueText);
		}
		final Date nextIssueDate = pairing.getWarningNextIssue();
		if (nextIssueDate != null) {
			writer.writeAttribute("forecastWarningNextIssueDate", dateFormat.format(nextIssueDate));
			writer.writeAttribute("forecastWarningNextIssueTime", timeFormat.format(nextIssueDate));
		}
	}

	@Override
	public void serializeEndDocument() throws Exception {
		// Closes the forecastPairingTable element opened in serializeStartDocument.
		writer.writeEndElement(); // end of "forecastPairingTable"

		writer.writeEndDocument();
	}
}
