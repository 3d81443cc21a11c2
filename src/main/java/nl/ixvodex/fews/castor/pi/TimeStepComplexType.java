package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type TimeStepComplexType.
 */
public class TimeStepComplexType implements java.io.Serializable {

}
