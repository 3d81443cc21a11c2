package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type ArchiveTimeSeriesSetComplexType.
 */
public class ArchiveTimeSeriesSetComplexType implements java.io.Serializable {

}
