package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type EventRuleComplexType.
 */
public class EventRuleComplexType implements java.io.Serializable {

}
