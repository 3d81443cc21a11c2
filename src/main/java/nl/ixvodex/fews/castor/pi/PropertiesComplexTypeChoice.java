package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type PropertiesComplexTypeChoice.
 */
public class PropertiesComplexTypeChoice implements java.io.Serializable {

}
