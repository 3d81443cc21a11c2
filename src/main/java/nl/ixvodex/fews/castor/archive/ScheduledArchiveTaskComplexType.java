package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type ScheduledArchiveTaskComplexType.
 */
public class ScheduledArchiveTaskComplexType implements java.io.Serializable {

}
