package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type RunInfoFileComplexType.
 */
public class RunInfoFileComplexType implements java.io.Serializable {

}
