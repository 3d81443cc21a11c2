package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type QualityTimeSeriesModifierComplexType.
 */
public class QualityTimeSeriesModifierComplexType implements java.io.Serializable {

}
