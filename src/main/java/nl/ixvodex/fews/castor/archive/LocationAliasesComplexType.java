package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type LocationAliasesComplexType.
 */
public class LocationAliasesComplexType implements java.io.Serializable {

}
