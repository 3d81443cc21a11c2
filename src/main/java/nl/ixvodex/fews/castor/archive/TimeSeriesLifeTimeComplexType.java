package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type TimeSeriesLifeTimeComplexType.
 */
public class TimeSeriesLifeTimeComplexType implements java.io.Serializable {

}
