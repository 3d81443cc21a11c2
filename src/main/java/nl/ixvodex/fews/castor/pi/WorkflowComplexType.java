package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type WorkflowComplexType.
 */
public class WorkflowComplexType implements java.io.Serializable {

}
