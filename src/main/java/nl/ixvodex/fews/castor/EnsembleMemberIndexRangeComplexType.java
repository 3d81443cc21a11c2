package nl.ixvodex.fews.castor;

/**
 * Class EnsembleMemberIndexRangeComplexType.
 */
public class EnsembleMemberIndexRangeComplexType implements java.io.Serializable {

}
