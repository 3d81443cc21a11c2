package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type MultipleDataFolderContainsComplexType.
 */
public class MultipleDataFolderContainsComplexType implements java.io.Serializable {

}
