package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type InsertedDataSetsComplexType.
 */
public class InsertedDataSetsComplexType implements java.io.Serializable {

}
