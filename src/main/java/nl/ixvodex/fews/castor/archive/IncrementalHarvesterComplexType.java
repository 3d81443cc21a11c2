package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type IncrementalHarvesterComplexType.
 */
public class IncrementalHarvesterComplexType implements java.io.Serializable {

}
