package nl.ixvodex.fews.castor;

/**
 * Class UnitConversionsFilesComplexType.
 */
public class UnitConversionsFilesComplexType implements java.io.Serializable {

}
