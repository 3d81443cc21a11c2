/*
 * Fetches time series from a SIP connect server over an SSL connection and feeds the values into a
 * content handler. Headers, and optionally a period, must be set before parse is called. For each
 * header, parse sends one command per day-sized piece of the period and hands every non-error
 * reply to the private parse. That method walks the semicolon-separated value/flag pairs and
 * advances the time by a step inferred from how many values came back.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.net.URL;
import java.sql.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import nl.ixvodex.lib.sipconnect.SipSocketClient;
import nl.ixvodex.lib.sipconnect.SslSipClient;
import nl.ixvodex.lib.sipconnect.SslSipUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parser from LMW sip connect server. See SipConnect Manual from LMW Helpdesk.
 */
public class LmwTimeSeriesServerParser implements ServerParser<TimeSeriesContentHandler>,
                                                  TimeSeriesHeadersConsumer,
                                                  PeriodConsumer
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Passed back into FastDateFormat.getInstance as its last argument on each parse call.
     */
    private FastDateFormat dateFormat = null;
    private TimeSeriesHeader[] headers = null;
    private Period period = Period.ANY_TIME;
    private TimeSeriesContentHandler contentHandler = null;

    @Override
    public void setTimeSeriesHeaders(TimeSeriesHeader[] timeSeriesHeaders)
    {
        headers = (TimeSeriesHeader[]) ObjectUtils.unsafe(timeSeriesHeaders);
    }

    @Override
    public void setPeriod(Period period)
    {
        // Rejects null, NEVER and ANY_TIME, so the period stays ANY_TIME only while this setter is
        // never called.
        Arguments.require.notNullAndNotSame(Period.NEVER, Period.ANY_TIME, period);
        this.period = period;
        if (log.isDebugEnabled())
            log.debug("Wanted period: " + period);
    }

    @Override
    public void parse(URL dataSource, String login, String password, TimeSeriesContentHandler contentHandler) throws Exception
    {
        // Only fixed-offset zones are accepted, because the command dates are formatted in the
        // handler's default zone.
        if (contentHandler.getDefaultTimeZone().useDaylightTime())
            throw new UnsupportedOperationException("Day light saving time zone not supported by LMW " + contentHandler.getDefaultTimeZone());

        this.contentHandler = contentHandler;
        SslSipClient connection = null;
        try
        {
            connection = SslSipUtils.openConnection(SipSocketClient.INSTANCE, dataSource, true, login, password);
            // Produces day-month-year, a comma, then hour:minute, which is the start field of each
            // SIP command.
            dateFormat = FastDateFormat.getInstance("dd-MM-yyyy,HH:mm", contentHandler.getDefaultTimeZone(), Locale.getDefault(), dateFormat);

            Set printedErrors = new HashSet();
            for (TimeSeriesHeader header : headers)
            {
                TimeStep timeStep = header.getTimeStep();
                if (!timeStep.isRegular())
                    throw new Exception("LMW parser supports only regular time steps. This time step is not supported: " + timeStep);

                contentHandler.setNewTimeSeriesHeader(header);
                String location = header.getLocationId();
                String parameter = header.getParameterId();
                if (header.getQualifierCount() > 2 && log.isInfoEnabled())
                    log.info("Only two qualifiers will be used - location/parameter: " + location + "/" + parameter);

                // Missing qualifiers default to "WN" and "LMW"; any qualifiers after the second
                // are ignored.
                String qualifier1 = header.getQualifierCount() < 1 ? "WN" : header.getQualifierId(0);
                String qualifier2 = header.getQualifierCount() < 2 ? "LMW" : header.getQualifierId(1);

                String response, text;
                // When the first qualifier is "AS", the ",DATA" suffix is left off the command.
                String requestedValue = TextUtils.equals(qualifier1, "AS") ? "" : ",DATA";
                for (Period sipPeriod : period.split(SimpleEquidistantTimeStep.DAY))
                {
                    // With the default qualifiers and a 24-hour piece, the command reads "WN
                    // LMW,loc,par,+24:00,<start>,DATA" followed by a carriage return.
                    response = connection.sendCommand(qualifier1 +
                            " " + qualifier2 + "," + location + "," + parameter + "," +
                            createSipCommandPeriods(sipPeriod, dateFormat) + requestedValue + "\r");

                    // Replies starting with "?" are errors; keying the set on location, parameter
                    // and reply text means each distinct error is warned once across all headers
                    // and pieces.
                    if (response.startsWith("?"))
                    {
                        // print error messages only once
                        text = location + "/" + parameter + "/" + response;
                        if (!printedErrors.contains(text))
                        {
                            printedErrors.add(text);
                            log.warn("Import.Warn: " + response + " while retrieving data for " + location + "/" + parameter + " - date: " + new Date(sipPeriod.getStartTime()));
                        }
                    }
                    else
                        parse(response, sipPeriod.getStartTime(), sipPeriod);
                }
            }
        }
        finally
        {
            // Runs even when opening the connection or a command throws, in which case connection
            // may still be null.
            SslSipUtils.closeConnection(connection);
        }
    }

    /**
     * @param dataToParse A string with values separated by ";". Each value has the format: loadFactor/qualityFlag
     * @param startTime time of the first value
     * @param readerPeriod period
     */
    private void parse(String dataToParse, long startTime, Period readerPeriod)
    {
        // Drops the first two characters of the reply before splitting the values.
        String tmpData = dataToParse.substring(2); //remove leading status flag
        final String[] values = TextUtils.split(tmpData, ';');
        // For a 24-hour piece with 144 values, the counts are {1, 24, 144, 1440}; 144 is closest,
        // which gives a 10-minute step.
        final long timeStep = computeDataTimeUnitMillis(readerPeriod.getDuration(), values.length);
        long time = startTime;
        final String[] loadFactorAndQualityFlag = new String[4];

        for (final String loadFactorAndQualityString : values)
        {
            int count = TextUtils.split(loadFactorAndQualityString, '/', loadFactorAndQualityFlag);
            // Only entries with exactly two fields that are not "/0" are stored, but time advances
            // for every entry so later values keep their slots.
            if (count == 2 && !TextUtils.equals(loadFactorAndQualityString.trim(), "/0"))
            {
                contentHandler.setValue('.', loadFactorAndQualityFlag[0]);
                contentHandler.setFlag(loadFactorAndQualityFlag[1]);
                contentHandler.setTime(time);
                contentHandler.applyCurrentFields();
            }
            time += timeStep;
        }
    }

    /**
     * Counts how many days, hours, 10-minute blocks and minutes fit in the period, in ascending
     * order, and returns the unit whose count is closest to the number of values received.
     */
    static long computeDataTimeUnitMillis(final long period, final int numberOfTimeUnits)
    {
        long[] timeUnitsCount = new long[4];
        timeUnitsCount[0] = period / 86400000L; //days
        timeUnitsCount[1] = period / 3600000L; // hours
        timeUnitsCount[2] = period / 600000L; //10 minutes
        timeUnitsCount[3] = period / 60000L; // minutes
        int index = LongArrayUtils.binarySearchClosest(timeUnitsCount, numberOfTimeUnits);

        if (index == 0)
            return 86400000L;
        else if (index == 1)
            return 3600000L;
        else if (index == 2)
            return 600000L;
        // index >= 3
        return 60000L;
    }

    /**
     * Renders the span as hours:minutes with days folded into hours, after taking the span modulo
     * TimeUnit.YEAR's maximum; 86400000 gives "24:00" and 5400000 gives "01:30".
     */
    private static String formatTimeSpanMillis(long time)
    {
        final long days = time % TimeUnit.YEAR.getMaximumMillis() / 86400000L;
        final long hours = time % 86400000L / 3600000L;
        final long minutes = time % 3600000L / 60000L;
        long adjustedHours = days * 24 + hours;
        return (adjustedHours < 10L ? "0" + adjustedHours : String.valueOf(adjustedHours)) + ":" + (minutes < 10L ? "0" + minutes : String.valueOf(minutes));
    }

    static String createSipCommandPeriods(final Period period, final FastDateFormat dateFormat)
    {
        // Builds "+span,start", for example "+24:00," followed by the formatted start of the
        // piece.
        return "+" + formatTimeSpanMillis(period.getEndTime() - period.getStartTime()) + "," + dateFormat.format(period.getStartTime());
    }
}
