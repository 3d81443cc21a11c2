package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type DateTimePropertyComplexType.
 */
public class DateTimePropertyComplexType implements java.io.Serializable {

}
