package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type TransformationTimeSeriesModifierComplexType.
 */
public class TransformationTimeSeriesModifierComplexType implements java.io.Serializable {

}
