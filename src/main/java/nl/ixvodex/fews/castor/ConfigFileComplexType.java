package nl.ixvodex.fews.castor;

/**
 * Class ConfigFileComplexType.
 */
public class ConfigFileComplexType implements java.io.Serializable {

}
