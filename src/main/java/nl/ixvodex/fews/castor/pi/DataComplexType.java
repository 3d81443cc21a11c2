package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type DataComplexType.
 */
public class DataComplexType implements java.io.Serializable {

}
