package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type RemoveLocationSetItemComplexType.
 */
public class RemoveLocationSetItemComplexType implements java.io.Serializable {

}
