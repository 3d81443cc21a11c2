package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type PeriodConditionComplexType.
 */
public class PeriodConditionComplexType implements java.io.Serializable {

}
