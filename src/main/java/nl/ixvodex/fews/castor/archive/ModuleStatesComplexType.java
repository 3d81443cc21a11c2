package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type ModuleStatesComplexType.
 */
public class ModuleStatesComplexType implements java.io.Serializable {

}
