/*
 * Converts between Castor-generated XML types and Java time values, and reads and writes Castor
 * objects as XML. The static block sets a JVM-wide SAX parser property and the Castor indent and
 * naming options before any conversion runs. Date and time conversions share one GregorianCalendar
 * per thread, re-zoned on each call. createDateTime and getCastorDate or getCastorTime split
 * millis into Castor fields, and getDateTime with setFieldsCalendar rebuilds millis from them.
 * Marshalling chains a Writer to an XMLStreamWriter to a SAX ContentHandler, then to a per-thread
 * ParserAdapter that Castor's Marshaller writes into. The public overloads close their writer and
 * wrap every failure in an IOException that names the file.
 */
package nl.ixvodex.archive.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.archive.util.runinfo.ArchiveSchemaLocations;
import nl.ixvodex.fews.castor.archive.CalendarTimeSpanComplexType;
import nl.ixvodex.fews.castor.archive.DateTimeComplexType;
import nl.ixvodex.fews.castor.archive.TimeSpanComplexType;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.XmlUtils;

import org.exolab.castor.types.Date;
import org.exolab.castor.types.Time;
import org.exolab.castor.util.LocalConfiguration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.ParserAdapter;

public final class ArchiveCastorUtils {

    private static final ThreadLocalCache<ParserAdapter> XML_PARSER_ADAPTER_CACHE = new ThreadLocalCache<ParserAdapter>();

    static {
        System.setProperty("org.xml.sax.parser", "com.sun.org.apache.xerces.internal.parsers.SAXParser");
        LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.parser", "");
        LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.indent", "true");
        LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.xml.naming", "mixed");
    }

    private ArchiveCastorUtils() {
    }

    @SuppressWarnings({"unchecked"})
    private static final ThreadLocal CALENDARS_THREAD_LOCAL = new ThreadLocal();

    private static Calendar getCalendar(TimeZone timeZone) {
        Calendar calendar = (Calendar) CALENDARS_THREAD_LOCAL.get();
        if (calendar == null) {
            // The constructor's fields do not matter, since every caller overwrites the instant or
            // all date and time fields.
            calendar = new GregorianCalendar(0, 0, 0);
            CALENDARS_THREAD_LOCAL.set(calendar);
        }

        // The zone is set on each call because one instance serves callers asking for different
        // zones.
        calendar.setTimeZone(timeZone);
        return calendar;
    }

    /**
     * Only a divider of 1 is accepted. The multiplier becomes the unit count, so a multiplier of 3
     * gives a span of three of the unit.
     */
    public static TimeSpan createTimeSpanObjectFromCastor(CalendarTimeSpanComplexType castor) {
        if (castor == null) {
            throw new IllegalArgumentException("castor == null");
        }
        TimeUnit unit = TimeUnit.get(castor.getUnit().toString());
        if (castor.getDivider() != 1) {
            throw new UnsupportedOperationException("divider not implemented for complex time span");
        }
        return TimeSpan.getInstance(unit, castor.getMultiplier());
    }

    /**
     * The result in millis is the unit's millis divided by the divider, then multiplied by the
     * multiplier. For example, 3600000 with divider 4 and multiplier 2 gives 900000 and then
     * 1800000. The division is integer division and truncates when the unit is not a multiple of
     * the divider.
     */
    public static long createTimeSpanFromCastor(TimeSpanComplexType castor) {
        if (castor == null) {
            throw new IllegalArgumentException("castor == null");
        }
        String unitStr = castor.getUnit().toString();
        TimeUnit unit = TimeUnit.get(unitStr);
        if (unit == null)
            throw new RuntimeException("xsd validation broken, None existing time unit specified;" + unitStr);
        long res = unit.getMillis();
        if (castor.hasDivider()) {
            res = res / castor.getDivider();
        }
        if (castor.hasMultiplier()) {
            res = res * castor.getMultiplier();
        }
        return res;
    }

    public static DateTimeComplexType createDateTime(long dateTime, TimeZone timeZone) {
        // The two extreme longs are rejected, as is any value with a sub-second part.
        if (dateTime == Long.MIN_VALUE) {
            throw new IllegalArgumentException("dateTime == Long.MIN_VALUE");
        }
        if (dateTime == Long.MAX_VALUE) {
            throw new IllegalArgumentException("dateTime == Long.MAX_VALUE");
        }
        // For example, 1500 is rejected and 2000 is accepted. A value of -1000 also passes, since
        // Java's remainder is 0 there.
        if (dateTime % 1000L != 0) {
            throw new IllegalArgumentException("dateTime % TimeUnit.SECOND_MILLIS != 0L, see archive_sharedTypes.xsd");
        }

        final Calendar calendar = getCalendar(timeZone);
        calendar.setTimeInMillis(dateTime);

        DateTimeComplexType castor = new DateTimeComplexType();
        // The Castor objects receive plain field values, so reusing the thread's calendar later
        // does not change them.
        castor.setDate(getCastorDate(calendar));
        castor.setTime(getCastorTime(calendar));
        return castor;
    }

    public static long getDateTime(DateTimeComplexType castor, TimeZone timeZone) {
        if (castor == null) {
            throw new IllegalArgumentException("castor == null");
        }
        if (timeZone == null) {
            throw new IllegalArgumentException("timeZone == null");
        }
        return getDateTime(castor.getDate(), castor.getTime(), timeZone);
    }

    public static Date getCastorDate(Calendar calendar) {
        if (calendar == null) {
            throw new IllegalArgumentException("calendar == null");
        }
        Date date = new Date();
        int year = calendar.get(Calendar.YEAR);
        // The year is split into a century and a two-digit year, so 1987 becomes 19 and 87.
        // setDateFieldsCalendar reverses this.
        date.setCentury((short) (year / 100));
        date.setYear((short) (year % 100));
        // Calendar months start at 0, while the Castor month starts at 1.
        date.setMonth((short) (calendar.get(Calendar.MONTH) + 1));
        date.setDay((short) calendar.get(Calendar.DAY_OF_MONTH));
        return date;
    }

    public static Time getCastorTime(Calendar calendar) {
        if (calendar == null) {
            throw new IllegalArgumentException("calendar == null");
        }
        Time time = new Time();
        time.setHour((short) calendar.get(Calendar.HOUR_OF_DAY));
        time.setMinute((short) calendar.get(Calendar.MINUTE));
        time.setSecond((short) calendar.get(Calendar.SECOND));
        time.setMilliSecond((short) calendar.get(Calendar.MILLISECOND));
        return time;
    }

    /**
     * Uses the thread's calendar in the given zone. A null time means midnight of the date.
     */
    public static long getDateTime(Date date, Time time, TimeZone timeZone) {
        Calendar calendar = getCalendar(timeZone);
        setFieldsCalendar(calendar, date, time);
        return calendar.getTimeInMillis();
    }

    public static void setFieldsCalendar(Calendar calendar, Date date, Time time) {
        setDateFieldsCalendar(calendar, date);
        if (time == null) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return;
        }

        setTimeFieldsCalendar(calendar, time);
    }

    public static void setDateFieldsCalendar(Calendar calendar, Date date) {
        // Rebuilds the year from its two parts, so century 19 and year 87 give 1987. The month is
        // shifted back to 0-based.
        calendar.set(Calendar.YEAR, date.getCentury() * 100 + date.getYear());
        calendar.set(Calendar.MONTH, date.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, date.getDay());
    }

    public static void setTimeFieldsCalendar(Calendar calendar, Time time) {
        calendar.set(Calendar.HOUR_OF_DAY, time.getHour());
        calendar.set(Calendar.MINUTE, time.getMinute());
        calendar.set(Calendar.SECOND, (int) time.getSeconds());
        calendar.set(Calendar.MILLISECOND, (int) time.getMilli());
    }

    /**
     * Each thread reuses one adapter. Its content handler is replaced on every marshal, so one
     * thread cannot run two marshals into it at once.
     */
    private static ParserAdapter getXMLParserAdapter() throws SAXException {
        ParserAdapter tmp = XML_PARSER_ADAPTER_CACHE.get();

        if (tmp != null)
            return tmp;

        tmp = new ParserAdapter();

        XML_PARSER_ADAPTER_CACHE.set(tmp, 12L);

        return tmp;
    }

    /**
     * The reader is closed in every case. Any exception, including runtime ones, is rethrown as an
     * IOException naming sourceName.
     */
    public static <T> T unmarshal(Reader reader, String sourceName, Class<T> type) throws IOException {
        try {
            try {
                InputSource is = new InputSource(reader);
                // The system id gives the parser a base for resolving relative references.
                is.setSystemId(sourceName);

                Unmarshaller unmarshaller = new Unmarshaller(type);
                Object object = unmarshaller.unmarshal(is);

                return (T) object;
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            throw new IOException("Error unmarshalling " + sourceName + " " + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * The inner finally closes the Writer, and the outer catch also wraps a failure from closing
     * it.
     */
    public static void marshal(Writer writer, String fileName, Object object, String rootElementTag, String schemaLocation) throws IOException {
        try {
            try {
                marshal(XmlUtils.createStreamWriter(writer, fileName), fileName, object, rootElementTag, schemaLocation);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            throw new IOException("Can not write " + fileName + " " + ExceptionUtils.getMessage(e), e);
        }
    }

    public static void marshal(XMLStreamWriter writer, String fileName, Object object, String rootElementTag, String schemaLocation) throws IOException {
        try {
            try {
                // Closing an XMLStreamWriter does not close its underlying output under the StAX
                // contract, so the Writer overload closes the Writer separately.
                marshal(object, rootElementTag, schemaLocation, XmlUtils.createAutoEmptyElementDetector(writer));
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            throw new IOException("Can not write " + fileName + " " + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * ParserAdapter is a SAX1 DocumentHandler that forwards events to the SAX2 ContentHandler,
     * which bridges Castor's output into the stream writer. Validation is off, and the schema
     * location key is resolved through ArchiveSchemaLocations.
     */
    private static void marshal(Object object, String rootElementTag, String schemaLocation, XMLStreamWriter writer) throws SAXException, MarshalException, ValidationException {
        final ContentHandler h = XmlUtils.asContentHandler(writer);
        final ParserAdapter xmlParserAdapter = getXMLParserAdapter();
        xmlParserAdapter.setContentHandler(h);
        final Marshaller marshaller = new Marshaller(xmlParserAdapter);
        marshaller.setValidation(false);
        marshaller.setRootElement(rootElementTag);
        marshaller.setSchemaLocation(ArchiveSchemaLocations.get(schemaLocation));
        marshaller.marshal(object);
    }

}
