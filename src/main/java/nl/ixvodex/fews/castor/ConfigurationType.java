package nl.ixvodex.fews.castor;

/**
 * Class ConfigurationType.
 */
public class ConfigurationType implements java.io.Serializable {

}
