package nl.ixvodex.fews.castor;

/**
 * Class PropertiesComplexTypeChoice.
 */
public class PropertiesComplexTypeChoice implements java.io.Serializable {

}
