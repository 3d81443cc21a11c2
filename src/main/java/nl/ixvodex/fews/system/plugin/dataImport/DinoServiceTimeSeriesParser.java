/*
 * Imports groundwater time series from a SOAP web service and feeds each parsed value to a time
 * series content handler. The caller must set the headers and the period before calling parse,
 * which then picks the namespace and date pattern from the WSDL path and sends one request per
 * header over one SOAP connection. Building a request writes the current well, tube, operation and
 * qualifier fields, and the response handlers and createHeader read them back, so each request and
 * its response must be handled in turn before the next header. Two operations are handled:
 * findMeetreeks returns level series and findGrondwaterStatistiek returns statistics rows, one
 * named statistic of which is imported.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.soap.MessageFactory;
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
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Import plugin for the Dino SOAP Webservice.
 */
public class DinoServiceTimeSeriesParser implements ServerParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer,
        PeriodConsumer
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Default namespace for the operation element; loadVersionInfo replaces it at the start of
     * every parse, before any request is built.
     */
    private String targeNameSpace = "http://v10.ws.gws.dino.tno.nl/";
    /**
     * Prefix bound to targeNameSpace on the operation element only; the child elements of a
     * request are built unqualified.
     */
    private static String prefix = "ws";

    /**
     * Picks the namespace and date pattern from the WSDL path: a path containing "gws-v10" after
     * its first character gets the v10 namespace and a literal '+' between date and time, any
     * other path gets v11 and 'T'. It reads the handler's default time zone, so
     * timeSeriesContentHandler must be assigned first.
     */
    private void loadVersionInfo(String urlPath)
    {
        //hack: obtain service version information based on wsdl path
        if (urlPath.indexOf("gws-v10") > 0)
        {
            targeNameSpace = "http://v10.ws.gws.dino.tno.nl/";
            sweCellDateFormat = FastDateFormat.getInstance("yyyy-MM-dd'+'HH:mm",
                    timeSeriesContentHandler.getDefaultTimeZone(), Locale.US, null);
        }
        else
        {
            targeNameSpace = "http://v11.ws.gws.dino.tno.nl/";
            sweCellDateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm",
                timeSeriesContentHandler.getDefaultTimeZone(), Locale.US, null);
        }
        // Strict parsing makes impossible dates such as month 13 throw ParseException, and the
        // handlers then skip those rows instead of accepting a rolled-over date.
        sweCellDateFormat.setLenient(false);
    }

    /**
     * Allowed values for a header's first qualifier, sent as the UNIT element of each request; SFL
     * is used when a header has no qualifiers.
     */
    public static enum GROUNDWATER_UNIT
    {
        SFL,
        NAP,
        MP;
    }

    /**
     * Allowed values for a header's second qualifier; the chosen name is matched against child
     * element names of each statistics row to pick the value to import.
     */
    public static enum STATISTICAL_PARAM
    {
        LEVEL,
        MAX_LEVEL,
        MIN_LEVEL,
        STD_LEVEL,
        MEAN_LEVEL,
        MEDIAN_LEVEL,
        P10_LEVEL,
        P25_LEVEL,
        P75_LEVEL,
        P90_LEVEL;
    }

    private TimeSeriesContentHandler timeSeriesContentHandler = null;
    private Period period;
    /**
     * Shared calendar for month/day rows; parse sets its zone and seeds it with the period start,
     * so the year, time of day and zone of those rows come from its current state.
     */
    private FastGregorianCalendar instance = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);
    private FastDateFormat sweCellDateFormat;
    /**
     * The fields down to currentParameterQualifier describe the request in progress; createMessage
     * and createGroundWaterMessage set them and the response handlers and createHeader read them.
     */
    private String currentNitg;
    private String currentTube;
    private String currentOperation;
    private String currentUnitQualifier;
    private String currentParameterQualifier;
    /**
     * Must be set through setTimeSeriesHeaders before parse, which reads its length without a null
     * check.
     */
    private TimeSeriesHeader[] headers = null;
    private MessageFactory factory;

    /**
     * Synchronized on this parser so parse and format calls on the one shared date format do not
     * overlap.
     */
    private synchronized Date parseSweDate(String date) throws ParseException
    {
        return sweCellDateFormat.parse(date);
    }

    /**
     * Builds a date from month and day text while keeping the calendar's year, then shifts the
     * year by one toward the period if the result falls outside it; only one shift is made.
     * Example: period 2020-11-01 to 2021-03-01 and calendar year 2020; month "02", day "15" gives
     * 2020-02-15, before the start, so the year moves to 2021. Month "12", day "01" gives
     * 2020-12-01, inside, and is returned as is.
     */
    private Date parseSweMonthDay(String month, String day)
    {
        // Calendar months count from zero, so text "02" becomes index 1.
        instance.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        instance.set(Calendar.DATE, Integer.parseInt(day));

        Date date = instance.getTime();
        long time = date.getTime();
        if(time > period.getEndTime())
        {
            // The shifted year stays in the calendar, so later rows start from it rather than from
            // the period start year.
            instance.roll(Calendar.YEAR, -1);
        }
        else if(time >= period.getStartTime())
        {
            return date;
        }
        else
        {
            instance.roll(Calendar.YEAR, 1);
        }

        return instance.getTime();
    }

    private synchronized String formatSweDate(Date date)
    {
        return sweCellDateFormat.format(date);
    }

    /**
     * Returns the text before the first '-', so "B12-001" gives "B12"; an id without a dash is
     * rejected.
     */
    private String getNitgFromLocationId(String extrenalLocationID)
    {
        int i = extrenalLocationID.indexOf('-');
        if (i < 0) throw new IllegalArgumentException("Invalid location id: " + extrenalLocationID +
                "! Location must have following format: <NITGID> + '-' + <TUBEID>");

        return extrenalLocationID.substring(0, i);

    }

    /**
     * Returns everything after the first '-', so "B12-001" gives "001" and "A-B-C" gives "B-C".
     */
    private String getTubeFromLocationId(String extrenalLocationID)
    {
        int i = extrenalLocationID.indexOf('-');
        if (i < 0) throw new IllegalArgumentException("Invalid location id: " + extrenalLocationID +
                "! Location must have following format: <NITGID> + '-' + <TUBEID>");

        return extrenalLocationID.substring(i + 1);
    }

    /* (non-Javadoc)
     * @see nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer#setTimeSeriesHeaders(nl.ixvodex.util.timeseries.TimeSeriesHeader[])
     */
    @Override
    public void setTimeSeriesHeaders(TimeSeriesHeader[] headers)
    {
        this.headers = ObjectUtils.unsafe(headers);
    }

    /* (non-Javadoc)
     * @see nl.ixvodex.util.PeriodConsumer#setPeriod(nl.ixvodex.util.Period)
     */
    @Override
    public void setPeriod(Period period)
    {
        this.period = period;
    }

    /* (non-Javadoc)
     * @see nl.ixvodex.util.io.ServerParser#parse(java.net.URL, java.lang.String, java.lang.String, nl.ixvodex.util.io.ContentHandler)
     */
    @Override
    public void parse(URL wsdlURL, String login, String password, TimeSeriesContentHandler handler) throws Exception
    {
        // Assigned before loadVersionInfo, which reads this handler's default time zone.
        timeSeriesContentHandler = handler;
        loadVersionInfo(wsdlURL.getPath());

        if(log.isDebugEnabled()) log.debug("Swe2 parsing started on url " + wsdlURL);
        final long t = System.currentTimeMillis();
        final TimeZone defaultTimZone = handler.getDefaultTimeZone();
        sweCellDateFormat.setTimeZone(defaultTimZone);
		factory = MessageFactory.newInstance();

        // Checked after loadVersionInfo, so a failure here still leaves the namespace and date
        // format set.
        if(headers.length <= 0) throw new Exception("No wanted parameters and locations found. Configure these in the id map of your import.");
        if(period == null) throw new Exception("No period defined for import!");

        // Seeds the month/day calendar with the period start in the handler's zone, giving such
        // rows the start year unless parseSweMonthDay shifts it.
        instance.setTimeZone(defaultTimZone);
        instance.setTimeInMillis(period.getStartTime());

        //endpoint whose connections use connect and read timeouts
        final URL endPointURL = new URL(null, wsdlURL.toExternalForm(), new URLStreamHandler()
        {
            protected URLConnection openConnection(URL url) throws IOException
            {
                // Opens a new plain URL built from the text, so the connection comes from the
                // default handler and this handler is not entered again.
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url.toString())
                        .openConnection();
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(10000);
                return httpURLConnection;
            }
        });

		SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
		SOAPConnection soapConnection = soapConnectionFactory.createConnection();

        // A failure for one header, such as a bad location id, unsupported operation or network
        // error, is logged and the loop goes on with the next header.
        for (TimeSeriesHeader header : headers)
        {
            try
            {
                // Sets the current request fields as a side effect; handleResponse relies on them
                // still matching this header.
                SOAPMessage message = createMessage(header);

                if(log.isDebugEnabled()) log.debug(convertToString(message));

                SOAPMessage response = soapConnection.call(message, endPointURL);
                if(log.isDebugEnabled()) log.debug(convertToString(response));
                // Fault responses are only logged, and no header or values are passed to the
                // handler for that request.
                if (containsFault(response)) log.warn(retrieveErrorMessage(response));
                else handleResponse(response);
            }
            catch (Exception e)
            {
                log.warn("Error importing timeseries from Dino Web Service : operation {} and location {} {}",
                    header.getParameterId(), header.getLocationId(),e);
            }
        }

        soapConnection.close();
        if(log.isDebugEnabled()) log.debug("Swe2 parsing on url " + wsdlURL + "succeeded in " +
                (System.currentTimeMillis() - t) + " milliseconds");
    }

    /**
     * Collects the detail entries named "foutMeldingen" into one line each. Within each, it reads
     * by position the first child's first child and its next two siblings, and appends their text
     * separated by spaces.
     */
    private String retrieveErrorMessage(SOAPMessage response) throws SOAPException
    {
        Iterator iterator = response.getSOAPPart().getEnvelope().getBody().getFault().getDetail().getDetailEntries();
        StringBuffer result = new StringBuffer("DinoServiceTimeSeriesParser: ");
        while(iterator.hasNext()) {
            final Node node = (Node) iterator.next();
            if(!node.getLocalName().equals("foutMeldingen")) continue;
            Node foutMeldingenNode = node.getFirstChild();
            Node nitgIdNode = foutMeldingenNode.getFirstChild();
            Node codeNode = nitgIdNode.getNextSibling();
            Node messageNode = codeNode.getNextSibling();
            result.append(nitgIdNode.getFirstChild().getNodeValue());
            result.append(' ');
            result.append(codeNode.getFirstChild().getNodeValue());
            result.append(' ');
            result.append(messageNode.getFirstChild().getNodeValue());
            result.append('\n');
        }

        return result.toString();
    }

    private void handleResponse(SOAPMessage response) throws SOAPException
    {
        // Dispatches on the operation recorded by createMessage for the request this response
        // answers.
        if(currentOperation.equals("findMeetreeks")) handleGroundWaterLevelsResponse(response);
        else if(currentOperation.equals("findGrondwaterStatistiek")) handleGroundWaterStatisticsResponse(response);
        else throw new UnsupportedOperationException("Unsupported operations type " + currentOperation);
    }

    /**
     * Serialises the SOAP part to XML text for debug logging; on a SOAP or transform error it logs
     * and returns null.
     */
    private String convertToString(SOAPMessage soapResponse)
    {
        Transformer transformer;
        try
        {
            transformer = TransformerFactory.newDefaultInstance().newTransformer();
            Source sourceContent = soapResponse.getSOAPPart().getContent();
            final StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            transformer.transform(sourceContent, result);
            writer.flush();
            return writer.toString();
        }
        catch (SOAPException | TransformerException e)
        {
            log.error(e);
            return null;
        }
    }

    /**
     * A response counts as a fault when the first child of its body has local name "Fault"; if the
     * envelope cannot be read it is also treated as a fault, so parsing is not attempted.
     */
    private boolean containsFault(SOAPMessage message)
    {
        SOAPBody body;
        try
        {
            body = message.getSOAPPart().getEnvelope().getBody();
            return body.getFirstChild().getLocalName().equals("Fault");
        }
        catch (SOAPException e)
        {
            log.error(e);
        }
        return true;
    }

    /**
     * Sets a header built from the current request, then walks the children of the body's first
     * element's first element. Well and tube number nodes must equal the requested values or the
     * rest of the response is dropped. Every other node is a row whose first child is DATE, or
     * MONTH followed by DAY_OF_MONTH, and whose child named after the chosen statistic holds the
     * value.
     */
    private void handleGroundWaterStatisticsResponse(SOAPMessage response) throws SOAPException
    {
        SOAPBody body = response.getSOAPPart().getEnvelope().getBody();
        TimeSeriesHeader header = createHeader();
        timeSeriesContentHandler.setTimeSeriesHeader(header);
        NodeList rowSetList = body.getFirstChild().getFirstChild().getChildNodes();
        for (int r = 0; r < rowSetList.getLength(); r++)
        {
            Node row = rowSetList.item(r);
            String nodeName = row.getNodeName();
            if (nodeName.equals("WELL_NITG_NR"))
            {
                String nitgTmp = row.getTextContent();
                if (!nitgTmp.equals(currentNitg))
                {
                    log.error("Expected GrondwaterStatistieken for WELL_NITG_NR {}, but found {}",
                            currentNitg, nitgTmp);
                    return;
                }
                continue;
            }
            if (nodeName.equals("WELL_TUBE_NR"))
            {
                String tubeTmp = row.getTextContent();
                if (!tubeTmp.equals(currentTube))
                {
                    log.error("Expected GrondwaterStatistieken for WELL_TUBE_NR {}, but found {}",
                            currentTube, tubeTmp);
                    return;
                }
                continue;
            }
            Node dateOrMonthNode = row.getFirstChild();
            // When the first child is neither DATE nor MONTH, no time is set for this row before
            // its value is read.
            if (dateOrMonthNode.getNodeName().equals("DATE"))
            {
                Node date = dateOrMonthNode.getFirstChild();
                try
                {
                    // The date text is parsed with the same pattern used for the request dates,
                    // which depends on the service version.
                    Date parsedDate = parseSweDate(date.getNodeValue());
                    long t = parsedDate.getTime();
                    timeSeriesContentHandler.setTime(t);
                }
                catch (ParseException e)
                {
                    log.warn("Error parsing date " + date.getNodeValue());
                    continue;
                }
            }
            else if (dateOrMonthNode.getNodeName().equals("MONTH"))
            {
                Node month = dateOrMonthNode.getFirstChild();
                // The day is read only from the row's second child, and a row whose second child
                // is not DAY_OF_MONTH is skipped.
                Node dayOfMonthNode  = row.getChildNodes().item(1);
                if (!dayOfMonthNode.getNodeName().equals("DAY_OF_MONTH"))
                {
                    log.error("Expected DAY_OF_MONTH value, but found {}", dayOfMonthNode.getNodeName());
                    continue;
                }
                Node day = dayOfMonthNode .getFirstChild();
                Date parsedDate = parseSweMonthDay(month.getNodeValue(), day.getNodeValue());
                long t = parsedDate.getTime();
                timeSeriesContentHandler.setTime(t);
            }

            NodeList statistics = row.getChildNodes();
            Node levelNode = null;
            for (int s = 0; s < statistics.getLength(); s++)
            {
                Node level = statistics.item(s);
                // For a header with fewer than two qualifiers currentParameterQualifier is null,
                // no child name equals it, and every row is skipped with a warning.
                if (level.getLocalName().equals(currentParameterQualifier))
                {
                    levelNode = level;
                    break;
                }
            }
            if (levelNode == null)
            {
                log.warn("Could not find statistics " + currentParameterQualifier + " for location " +
                        currentNitg + "-" + currentTube);
                continue;
            }
            Node levelLevelNode = levelNode.getFirstChild();
            try
            {
                timeSeriesContentHandler.setValue(Float.parseFloat(levelLevelNode.getNodeValue()));
            }
            catch (NumberFormatException e)
            {
                log.warn("Error parsing level " + levelLevelNode.getNodeValue());
                continue;
            }
            // Reached only after both a time and a value were set for this row; rows skipped by
            // any continue never get here.
            timeSeriesContentHandler.applyCurrentFields();
        }
    }

    /**
     * Same row walk and well and tube checks as the statistics handler, but each row's first child
     * is a pair whose first child holds the date text, and the element after that pair holds the
     * level text.
     */
    private void handleGroundWaterLevelsResponse(SOAPMessage response) throws SOAPException
    {
        SOAPBody body = response.getSOAPPart().getEnvelope().getBody();
        TimeSeriesHeader header = createHeader();
        timeSeriesContentHandler.setTimeSeriesHeader(header);
        NodeList rowSetList = body.getFirstChild().getFirstChild().getChildNodes();
        for (int r = 0; r < rowSetList.getLength(); r++)
        {
            Node row = rowSetList.item(r);
            String nodeName = row.getNodeName();
            if (nodeName.equals("WELL_NITG_NR"))
            {
                String nitgTmp = row.getTextContent();
                if (nitgTmp.equals(currentNitg)) continue;
                log.error("Expected GrondwaterStand for WELL_NITG_NR {}, but found {}", currentNitg, nitgTmp);
                return;
            }
            if (nodeName.equals("WELL_TUBE_NR"))
            {
                String tubeTmp = row.getTextContent();
                if (tubeTmp.equals(currentTube)) continue;
                log.error("Expected GrondwaterStand for WELL_TUBE_NR {}, but found {}", currentTube, tubeTmp);
                return;
            }
            Node valueDatePair = row.getFirstChild();
            Node date = valueDatePair.getFirstChild();
            final Date parsedDate;
            try
            {
                parsedDate = parseSweDate(date.getNodeValue());
                final long t = parsedDate.getTime();
                timeSeriesContentHandler.setTime(t);
            }
            catch (ParseException e)
            {
                log.warn("Error parsing date " + date.getNodeValue());
                continue;
            }
            Node level = valueDatePair.getNextSibling().getFirstChild();
            //handle missing values
            try
            {
                // An empty level element has no text child, so the row is skipped without a
                // warning, although its time was already passed to the handler.
                if (level == null)
                {
                    continue;
                }
                timeSeriesContentHandler.setValue(Float.parseFloat(level.getNodeValue()));
            }
            catch (NumberFormatException e)
            {
                log.warn("Error parsing level " + level.getNodeValue());
                continue;
            }
            timeSeriesContentHandler.applyCurrentFields();
        }
    }

    /**
     * The header repeats the request: the operation as parameter, location rebuilt as well and
     * tube joined by '-', and qualifiers unit then statistic, where the statistic is null for
     * level series.
     */
    private TimeSeriesHeader createHeader()
    {
        final DefaultTimeSeriesHeader t = new DefaultTimeSeriesHeader();
        t.setParameterId(currentOperation);
        t.setLocationId(currentNitg + "-" + currentTube);
        t.setQualifierIds(new String[]{currentUnitQualifier, currentParameterQualifier});
        return t;
    }

    /**
     * Records the operation and the statistic qualifier, null for level series, before building
     * the request; any other operation name throws, and parse logs it and moves on.
     */
    private SOAPMessage createMessage(TimeSeriesHeader header) throws Exception
    {
        currentOperation = header.getParameterId();
        if(currentOperation.equals("findMeetreeks"))
        {
            currentParameterQualifier = null;
            return createGroundWaterMessage(currentOperation, header);
        }
        else if(currentOperation.equals("findGrondwaterStatistiek"))
        {
            currentParameterQualifier = getStatisticalParameter(header);
            return createGroundWaterMessage(currentOperation, header);
        }
        else throw new UnsupportedOperationException("Unsupported operations type " + currentOperation);
    }

    /**
     * This method builds the 'findMeetreeks' or 'findGrondwaterStatistiek' SOAP request
     * @return a SOAPMessage containing the request
     * @throws SOAPException - when the SOAP message cannot be built
     */
    private SOAPMessage createGroundWaterMessage(String operation, TimeSeriesHeader header) throws SOAPException
    {
        // Also sets currentNitg, currentTube and currentUnitQualifier, so a location id without
        // '-' or an unknown unit fails here before anything is sent.
        SOAPMessage soapMessage = factory.createMessage();

        SOAPPart soapPart = soapMessage.getSOAPPart();
        SOAPEnvelope envelope = soapPart.getEnvelope();
        SOAPBody body = envelope.getBody();
        SOAPElement groundWaterMessage = body.addChildElement(envelope.createName(operation, prefix, targeNameSpace));
        SOAPElement nitg = groundWaterMessage.addChildElement(envelope.createName("WELL_NITG_NR"));
        currentNitg = getNitgFromLocationId(header.getLocationId());
        nitg.addTextNode(currentNitg);
        SOAPElement tube = groundWaterMessage.addChildElement(envelope.createName("WELL_TUBE_NR"));
        currentTube = getTubeFromLocationId(header.getLocationId());
        tube.addTextNode(currentTube);
        SOAPElement startDate = groundWaterMessage.addChildElement(envelope.createName("START_DATE"));
        // For v11 the formatted "2021-03-01T00:00" is sent as "2021-03-01+00:00"; the v10 pattern
        // already yields '+', so the request always uses '+'.
        startDate.addTextNode(requestDateCorrection(formatSweDate(period.getStartDate())));
        SOAPElement endDate = groundWaterMessage.addChildElement(envelope.createName("END_DATE"));
        endDate.addTextNode(requestDateCorrection(formatSweDate(period.getEndDate())));
        SOAPElement unit = groundWaterMessage.addChildElement(envelope.createName("UNIT"));
        currentUnitQualifier = getGroundWaterUnit(header);
        unit.addTextNode(currentUnitQualifier);
        // Applies the edits to the message before it is logged or sent.
        soapMessage.saveChanges();

        return soapMessage;
    }

    /**
     * The patterns produce only digits, '-', ':' and the separator, so the separator is the only
     * 'T' replaced.
     */
    private String requestDateCorrection(String date)
    {
        return date.replace('T', '+');
    }

    private String getStatisticalParameter(TimeSeriesHeader header)
    {
        // The second qualifier names the statistic; valueOf is case-sensitive, so "p10_level" is
        // rejected with UnsupportedOperationException rather than ignored.
        if(header.getQualifierCount() < 2) return null;
        String unit = header.getQualifierId(1);
        try
        {
            return STATISTICAL_PARAM.valueOf(unit).name();
        }
        catch (IllegalArgumentException e)
        {
            throw new UnsupportedOperationException("Unsupported statistical parameter " + unit);
        }
    }

    /**
     * Reads the first qualifier as the unit, defaulting to SFL when there are none; a name not in
     * GROUNDWATER_UNIT throws UnsupportedOperationException.
     */
    public String getGroundWaterUnit(TimeSeriesHeader header) {
        if(header.getQualifierCount() == 0) return GROUNDWATER_UNIT.SFL.name();
        String unit = header.getQualifierId(0);
        try
        {
            return GROUNDWATER_UNIT.valueOf(unit).name();
        }
        catch (IllegalArgumentException e)
        {
            throw new UnsupportedOperationException("Unsupported ground water unit " + unit);
        }
    }
}
