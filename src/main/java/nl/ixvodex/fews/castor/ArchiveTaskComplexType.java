package nl.ixvodex.fews.castor;

/**
 * Class ArchiveTaskComplexType.
 */
public class ArchiveTaskComplexType implements java.io.Serializable {

}
