package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type ContentComplexType.
 */
public class ContentComplexType implements java.io.Serializable {

}
