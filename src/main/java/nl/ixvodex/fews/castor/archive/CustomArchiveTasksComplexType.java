package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type CustomArchiveTasksComplexType.
 */
public class CustomArchiveTasksComplexType implements java.io.Serializable {

}
