package nl.ixvodex.fews.castor;

/**
 * Class ModuleConfigFilesComplexType.
 */
public class ModuleConfigFilesComplexType implements java.io.Serializable {

}
