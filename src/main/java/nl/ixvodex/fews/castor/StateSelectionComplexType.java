package nl.ixvodex.fews.castor;

/**
 * Class StateSelectionComplexType.
 */
public class StateSelectionComplexType implements java.io.Serializable {

}
