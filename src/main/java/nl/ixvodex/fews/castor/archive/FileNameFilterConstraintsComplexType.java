package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type FileNameFilterConstraintsComplexType.
 */
public class FileNameFilterConstraintsComplexType implements java.io.Serializable {

}
