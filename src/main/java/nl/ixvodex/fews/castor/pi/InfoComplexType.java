package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type InfoComplexType.
 */
public class InfoComplexType implements java.io.Serializable {

}
