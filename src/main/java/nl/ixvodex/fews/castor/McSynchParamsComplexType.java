package nl.ixvodex.fews.castor;

/**
 * Class McSynchParamsComplexType.
 */
public class McSynchParamsComplexType implements java.io.Serializable {

}
