package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type GeneratedReportsComplexType.
 */
public class GeneratedReportsComplexType implements java.io.Serializable {

}
