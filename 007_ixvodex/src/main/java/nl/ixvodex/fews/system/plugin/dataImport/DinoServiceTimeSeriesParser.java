/*
 * Imports groundwater time series from a DINO SOAP web service and pushes each measurement into a
 * TimeSeriesContentHandler. setTimeSeriesHeaders and setPeriod must be called before parse. parse
 * first picks the service namespace and date pattern from the URL path. It then sends one request
 * per header. createMessage and createGroundWaterMessage store the operation, well, tube and
 * qualifiers of that header in the current* fields. handleResponse, createHeader and the two
 * response handlers read those fields to label and check the reply. A failure for one header is
 * logged as a warning, and the loop moves on to the next header.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.MessageFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DinoServiceTimeSeriesParser implements ServerParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer, PeriodConsumer {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Default only; loadVersionInfo overwrites it at the start of every parse.
	 */
	private String targeNameSpace="http://v10.ws.gws.dino.tno.nl/";
	/**
	 * Namespace prefix put on the operation element of each request.
	 */
	private static String prefix="ws";

	/**
	 * indexOf(...) > 0 requires "gws-v10" to appear after the first character of the path. Such
	 * paths select the v10 namespace and a date pattern with a literal '+' between date and time;
	 * every other path selects v11 with 'T'. Lenient mode is off, so an impossible value such as
	 * month 13 raises ParseException instead of rolling into the next year.
	 */
	private void loadVersionInfo(String urlPath) {
		if(urlPath.indexOf("gws-v10")>0){
			targeNameSpace="http://v10.ws.gws.dino.tno.nl/";
			sweCellDateFormat = new SimpleDateFormat("yyyy-MM-dd'+'HH:mm");
		}else{
			targeNameSpace="http://v11.ws.gws.dino.tno.nl/";
			sweCellDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		}
		sweCellDateFormat.setLenient(false);
	}

	private TimeSeriesContentHandler  timeSeriesContentHandler = null;
	private Period period;
	/**
	 * Shared calendar for parseSweMonthDay. parse seeds it with the period start and time zone, so
	 * month/day values get the period's year and time of day.
	 */
	private Calendar instance = Calendar.getInstance();
	/**
	 * The current* fields describe the header whose request is in flight. They are overwritten for
	 * each header, so responses must be handled before the next createMessage call.
	 */
	private String currentNitg;
	private String currentTube;
	private String currentOperation;
	private String currentUnitQualifier;
	private String currentParameterQualifier;

	private TimeSeriesHeader[] headers = null;
	private DateFormat sweCellDateFormat;
	private MessageFactory factory;

	/**
	 * Synchronized because SimpleDateFormat keeps internal state and is not thread-safe.
	 */
	private synchronized Date parseSweDate(String value) throws ParseException {
		return sweCellDateFormat.parse(value);
	}

	/**
	 * Sets month and day on the shared calendar, keeping its current year. If the result lies
	 * after the period end, it rolls one year back; if it lies before the start, one year forward.
	 * It moves at most one year per call. The rolled year stays in the calendar, so later rows
	 * start from it. Non-numeric text throws NumberFormatException, which escapes to parse's
	 * per-header catch.
	 */
	private  Date parseSweMonthDay(String monthValue, String dayValue) {
		instance.set(Calendar.MONTH, Integer.parseInt(monthValue));
		instance.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayValue));
		Date date = instance.getTime();
		long timeMillis = date.getTime();
		if (timeMillis > period.getEndTime()) {
			instance.roll(Calendar.YEAR, -1);
		} else if (timeMillis < period.getStartTime()) {
			instance.roll(Calendar.YEAR, +1);
		} else return date;
		return instance.getTime();
	}

	private synchronized String formatSweDate(Date value) {
		return sweCellDateFormat.format(value);
	}

	/**
	 * Splits at the first '-': "X-1-2" gives nitg "X", and getTubeFromLocationId gives tube "1-2".
	 */
	private String getNitgFromLocationId(String id) {
		int index = id.indexOf('-');
		if (index < 0) throw new IllegalArgumentException("Invalid location id: " + id +
				"! Location must have following format: <NITGID> + '-' + <TUBEID>");
		return id.substring(0, index);
    }

	private String getTubeFromLocationId(String id) {
		int index = id.indexOf('-');
		if (index < 0) throw new IllegalArgumentException("Invalid location id: " + id +
				"! Location must have following format: <NITGID> + '-' + <TUBEID>");
		return id.substring(index + 1);
    }


	@Override
	public void setTimeSeriesHeaders(final TimeSeriesHeader[] headers) {
		this.headers = headers;
	}

    /**
     * Set the period for the timeseries that should be imported.
     */
    @Override
    public void setPeriod(final Period period) {
		this.period = period;
    }

	@Override
	public void parse(URL url, String username, String password, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
		loadVersionInfo(url.getPath());
		SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();

		if (log.isDebugEnabled()) log.debug("Swe2 parsing started on url " + url);
		long startTime = System.currentTimeMillis();
		this.timeSeriesContentHandler = timeSeriesContentHandler;
		TimeZone timeZone = timeSeriesContentHandler.getDefaultTimeZone();

		sweCellDateFormat.setTimeZone(timeZone);

		factory=null;

		// Headers must have been set beforehand; an empty array is rejected before any request is
		// sent.
		if (headers.length <= 0) throw new Exception("No wanted parameters and locations found. Configure these in the id map of your import.");
		if (period == null) throw new Exception("No period defined for import!");
		SOAPConnection soapConnection = soapConnectionFactory.createConnection();
		instance.setTimeZone(timeZone);
		instance.setTimeInMillis(period.getStartTime());

		// call url with its own stream handler instead of the default one
		URL callUrl = new URL(null, url.toExternalForm(), new URLStreamHandler() {
			protected URLConnection openConnection(URL u) throws IOException {
				return new URLConnection(u) {
					public void connect() throws IOException {
					}
				};
			}
		});

		// Each header gets its own request and response. Any exception, including an unsupported
		// operation or a malformed location id, only skips that header.
		for (TimeSeriesHeader header : headers) {
			try {
				SOAPMessage message = createMessage(header);
				if (log.isDebugEnabled()) log.debug(convertToString(message));
				SOAPMessage response = soapConnection.call(message,url);
				if (log.isDebugEnabled()) log.debug(convertToString(response));
				// A fault reply is logged with its details, and nothing is passed to the content
				// handler for that header.
				if (containsFault(response)) log.warn(retrieveErrorMessage(response));
				else handleResponse(response);
			} catch (Exception e) {
				log.warn("Error importing timeseries from Dino Web Service : operation " +
						header.getParameterId() + " and location " + header.getLocationId(), e);
			}
		}
		soapConnection.close();
		if (log.isDebugEnabled()) log.debug("Swe2 parsing on url " + url + "succeeded in " +
				(System.currentTimeMillis() - startTime) + " milliseconds");
	}

	/**
	 * For each fault detail entry named "foutMeldingen", reads the first grandchild and its next
	 * two siblings. Their text values are appended space-separated, one line per entry.
	 */
	private String retrieveErrorMessage(SOAPMessage response) throws SOAPException {
		final SOAPBody body = response.getSOAPPart().getEnvelope().getBody();
		Iterator detailEntries = body.getFault().getDetail().getDetailEntries();

        StringBuffer errorMessages= new StringBuffer("DinoServiceTimeSeriesParser: ");
		while(detailEntries.hasNext()){
			Node node = (Node)detailEntries.next();
			if (node.getLocalName().equals("foutMeldingen")) {
				final Node foutNode = node.getFirstChild().getFirstChild();
				final Node textNode = foutNode.getNextSibling();
				final Node foutCodeNode = textNode.getNextSibling();
				errorMessages.append(foutNode.getFirstChild().getNodeValue());
				errorMessages.append(' ');
				errorMessages.append(textNode.getFirstChild().getNodeValue());
				errorMessages.append(' ');
				errorMessages.append(foutCodeNode.getFirstChild().getNodeValue());
				errorMessages.append('\n');
			}
		}
		return errorMessages.toString();
    }

	/**
	 * currentOperation was set by createMessage for the same header, so the reply is parsed with
	 * the layout of the request that was sent.
	 */
	private void handleResponse(SOAPMessage result) throws SOAPException {
		if (currentOperation.equals("findMeetreeks")) handleGroundWaterLevelsResponse(result);
		else if(currentOperation.equals("findGrondwaterStatistiek")) handleGroundWaterStatisticsResponse(result);
		else throw new UnsupportedOperationException("Unsupported operations type " + currentOperation);
	}

	/**
	 * Used only for debug logging; logs the error and returns null if the message cannot be
	 * serialised.
	 */
	private String convertToString(SOAPMessage soapMsg) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			Source source=soapMsg.getSOAPPart().getContent();
			StringWriter stringWriter = new StringWriter();
			transformer.transform(source, new StreamResult(stringWriter));
			stringWriter.flush();
			return stringWriter.toString();
		} catch (TransformerConfigurationException e) {
			log.error(e.getMessage(), e);
		} catch (SOAPException e) {
			log.error(e.getMessage(), e);
		} catch (TransformerException e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Only the first child of the body is checked. A SOAPException counts as a fault, so the reply
	 * goes to retrieveErrorMessage instead of being parsed as data.
	 */
	private boolean containsFault(SOAPMessage response) {
		try {
			return response.getSOAPPart().getEnvelope().getBody().getFirstChild().
					getLocalName().equals("Fault");
		} catch (SOAPException e) {
			log.error(e.getMessage(), e);
		}
		return true;
	}

	/**
	 * Walks the children of the body's first grandchild. WELL_NITG_NR and WELL_TUBE_NR must match
	 * the requested well and tube; a mismatch abandons the rest of the response. Every other child
	 * is one row. Its first node is either DATE with a full timestamp, or MONTH followed by
	 * DAY_OF_MONTH. The value sits in the child named by currentParameterQualifier.
	 */
	private void handleGroundWaterStatisticsResponse(SOAPMessage result) throws SOAPException {
		final SOAPBody body = result.getSOAPPart().getEnvelope().getBody();
		TimeSeriesHeader header = createHeader();
		timeSeriesContentHandler.setTimeSeriesHeader(header);
		NodeList response = body.getFirstChild().getFirstChild().getChildNodes();
		for(int i=0;i<response.getLength();i++) {
			Node node = response.item(i);
			if (node.getNodeName().equals("WELL_NITG_NR")) {
				final String nitg = node.getTextContent();
				if (!nitg.equals(currentNitg)) {
					log.error(String.format("Expected GrondwaterStatistieken for WELL_NITG_NR %s, but found %s",
							currentNitg, nitg));
					return;
				}
			} else if (node.getNodeName().equals("WELL_TUBE_NR")) {
				final String tube = node.getTextContent();
				if (!tube.equals(currentTube)) {
					log.error(String.format("Expected GrondwaterStatistieken for WELL_TUBE_NR %s, but found %s",
							currentTube, tube));
					return;
				}
			} else {
				final Node dateNode = node.getFirstChild();
				if (dateNode.getNodeName().equals("DATE")) {
					Node item = dateNode.getFirstChild();
					try {
						Date dt = parseSweDate(item.getNodeValue());
						timeSeriesContentHandler.setTime(dt.getTime());
					} catch (ParseException e) {
						log.warn("Error parsing date " + item.getNodeValue());
						continue;
					}
				} else if (dateNode.getNodeName().equals("MONTH")) {
						Node item = dateNode.getFirstChild();
						// DAY_OF_MONTH must be the second child of the row, directly after MONTH.
						Node node1 = node.getChildNodes().item(1);
						if (!node1.getNodeName().equals("DAY_OF_MONTH")) {
							log.error(String.format("Expected DAY_OF_MONTH value, but found %s", node1.getNodeName()));
							continue;
						}
						Node item1 = node1.getFirstChild();
						Date dt = parseSweMonthDay(item.getNodeValue(), item1.getNodeValue());
						timeSeriesContentHandler.setTime(dt.getTime());
				}
				NodeList childNodes = node.getChildNodes();
				Node statisticParameter = null;
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node subNode = childNodes.item(j);
					// When no statistic qualifier was configured, currentParameterQualifier is
					// null, no child matches, and every row is skipped with a warning.
					if (subNode.getLocalName().equals(currentParameterQualifier)) {
						statisticParameter = subNode;
						break;
					}
				}
				if (statisticParameter == null) {
					log.warn("Could not find statistics " +
							currentParameterQualifier + " for location " + currentNitg + "-" + currentTube);
					continue;
				}
				Node levelNode = statisticParameter.getFirstChild();
				try {
					float levelValue = Float.parseFloat(levelNode.getNodeValue());
					timeSeriesContentHandler.setValue(levelValue);
				} catch (NumberFormatException t) {
					log.warn("Error parsing level " + levelNode.getNodeValue());
					continue;
				}
				// Reached only when both time and value were set; a row with a bad date or number
				// is skipped with continue before this call.
				timeSeriesContentHandler.applyCurrentFields();
			}
		}
	}

	/**
	 * Same well and tube checks as the statistics handler. Here each row's first child holds the
	 * timestamp text, and its next sibling holds the level value.
	 */
	private void handleGroundWaterLevelsResponse(SOAPMessage result) throws SOAPException {
		final SOAPBody body = result.getSOAPPart().getEnvelope().getBody();
		TimeSeriesHeader header = createHeader();
		timeSeriesContentHandler.setTimeSeriesHeader(header);
		NodeList response = body.getFirstChild().getFirstChild().getChildNodes();
		for(int i=0;i<response.getLength();i++) {
			Node node = response.item(i);
			if (node.getNodeName().equals("WELL_NITG_NR")) {
				final String nitg = node.getTextContent();
				if (!nitg.equals(currentNitg)) {
					log.error(String.format("Expected GrondwaterStand for WELL_NITG_NR %s, but found %s",
							currentNitg, nitg));
					return;
				}
			} else if (node.getNodeName().equals("WELL_TUBE_NR")) {
				final String tube = node.getTextContent();
				if (!tube.equals(currentTube)) {
					log.error(String.format("Expected GrondwaterStand for WELL_TUBE_NR %s, but found %s",
							currentTube, tube));
					return;
				}
			} else {
				final Node dateTimeNode = node.getFirstChild();
				Node item = dateTimeNode.getFirstChild();
				try {
                    Date dt = parseSweDate(item.getNodeValue());
					timeSeriesContentHandler.setTime(dt.getTime());
				} catch (ParseException e) {
					log.warn("Error parsing date " + item.getNodeValue());
					continue;
				}
				Node levelNode = dateTimeNode.getNextSibling();
				Node levelValueNode = levelNode.getFirstChild();
				try {
					float levelValue = Float.parseFloat(levelValueNode.getNodeValue());
					timeSeriesContentHandler.setValue(levelValue);
				} catch (NumberFormatException t) {
					log.warn("Error parsing level " + levelValueNode.getNodeValue());
					continue;
				}
				timeSeriesContentHandler.applyCurrentFields();
			}
		}
	}

	/**
	 * Labels the imported series with the operation as parameter, "nitg-tube" as location, and the
	 * unit and statistic as qualifiers. The statistic is null for findMeetreeks.
	 */
	private TimeSeriesHeader createHeader() {
		DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
		timeSeriesHeader.setParameterId(currentOperation);
		timeSeriesHeader.setLocationId(currentNitg + "-"+ currentTube);
		timeSeriesHeader.setQualifierIds(currentUnitQualifier, currentParameterQualifier);
		return timeSeriesHeader;
	}

	/**
	 * Sets currentOperation and currentParameterQualifier for this header. Only findMeetreeks and
	 * findGrondwaterStatistiek are accepted.
	 */
	private SOAPMessage createMessage(final TimeSeriesHeader header) throws Exception {
		currentOperation = header.getParameterId();
		if (currentOperation.equals("findMeetreeks")) {
			currentParameterQualifier = null;
			return createGroundWaterMessage(currentOperation, header);
		} else if (currentOperation.equals("findGrondwaterStatistiek")) {
			currentParameterQualifier = getStatisticalParameter(header);
			return createGroundWaterMessage(currentOperation, header);
		}
		throw new UnsupportedOperationException("Unsupported operations type " + currentOperation);
	}

	/**
	 * Builds the request body: an operation element in the version namespace, with WELL_NITG_NR,
	 * WELL_TUBE_NR, START_DATE, END_DATE and UNIT children. It also fills currentNitg, currentTube
	 * and currentUnitQualifier as a side effect.
	 */
	private SOAPMessage createGroundWaterMessage(String operation, final TimeSeriesHeader header) throws SOAPException {
		SOAPMessage message = javax.xml.soap.MessageFactory.newInstance().createMessage();
		SOAPPart soapPart = message.getSOAPPart();

		SOAPEnvelope envelope = soapPart.getEnvelope();

		SOAPElement grondwaterStandElement =
				envelope.getBody().addChildElement(envelope.createName(operation,prefix,targeNameSpace));

		SOAPElement wellNitgNrElement = grondwaterStandElement.
				addChildElement(envelope.createName("WELL_NITG_NR"));
		currentNitg = getNitgFromLocationId(header.getLocationId());
		wellNitgNrElement.addTextNode(currentNitg);

		SOAPElement wellTubeNrElement = grondwaterStandElement.
				addChildElement(envelope.createName("WELL_TUBE_NR"));
		currentTube = getTubeFromLocationId(header.getLocationId());
		wellTubeNrElement.addTextNode(currentTube);

		SOAPElement startDateElement = grondwaterStandElement.
				addChildElement(envelope.createName("START_DATE"));
		// Dates are formatted with the version pattern, then any 'T' becomes '+'. This way both
		// v10 and v11 requests use '+' as the date/time separator.
		startDateElement.addTextNode(requestDateCorrection(formatSweDate(period.getStartDate())));

		SOAPElement endDateElement = grondwaterStandElement.
				addChildElement(envelope.createName("END_DATE"));
		endDateElement.addTextNode(requestDateCorrection(formatSweDate(period.getEndDate())));

		SOAPElement unitElement = grondwaterStandElement.
				addChildElement(envelope.createName("UNIT"));
		currentUnitQualifier = getGroundWaterUnit(header);
		unitElement.addTextNode(currentUnitQualifier);
		message.saveChanges();

		return message;
	}

	private String requestDateCorrection(String sweDate) {
		return sweDate.replace('T','+');
	}

	/**
	 * The second qualifier must be the exact name of a STATISTICAL_PARAM constant. With fewer than
	 * two qualifiers, null is returned.
	 */
	private String getStatisticalParameter(TimeSeriesHeader header) {
		if (header.getQualifierCount() < 2) return null;
		final String qualifierId = header.getQualifierId(1);
		try {
            return STATISTICAL_PARAM.valueOf(qualifierId).name();
		} catch (IllegalArgumentException e) {
			throw new UnsupportedOperationException("Unsupported statistical parameter " + qualifierId);
		}
	}

	/**
	 * The first qualifier must be the exact name of a GROUNDWATER_UNIT constant. With no
	 * qualifiers, SFL is used.
	 */
	public String getGroundWaterUnit(TimeSeriesHeader header){
		if (header.getQualifierCount() == 0) return GROUNDWATER_UNIT.SFL.name();

		final String qualifierId = header.getQualifierId(0);
		try {
			return GROUNDWATER_UNIT.valueOf(qualifierId).name();
		} catch (IllegalArgumentException e) {
			throw new UnsupportedOperationException("Unsupported ground water unit " + qualifierId);
		}
    }
}
