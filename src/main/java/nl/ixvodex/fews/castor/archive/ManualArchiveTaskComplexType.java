package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type ManualArchiveTaskComplexType.
 */
public class ManualArchiveTaskComplexType implements java.io.Serializable {

}
