package nl.ixvodex.fews.castor;

/**
 * Class McRecordTypeComplexType.
 */
public class McRecordTypeComplexType implements java.io.Serializable {

}
