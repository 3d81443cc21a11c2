package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type DataFolderContainsComplexType.
 */
public class DataFolderContainsComplexType implements java.io.Serializable {

}
