package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type FileComplexType.
 */
public class FileComplexType implements java.io.Serializable {

}
