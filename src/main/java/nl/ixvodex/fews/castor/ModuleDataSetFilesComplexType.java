package nl.ixvodex.fews.castor;

/**
 * Class ModuleDataSetFilesComplexType.
 */
public class ModuleDataSetFilesComplexType implements java.io.Serializable {

}
