package nl.ixvodex.fews.castor.pi;

/**
 * Holder of the time zone choice of a PI document, read and written through
 * TimeZoneChoiceDescriptor.
 */
public class TimeZoneChoice implements java.io.Serializable {

}
