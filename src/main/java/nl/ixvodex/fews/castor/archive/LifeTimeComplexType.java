package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type LifeTimeComplexType.
 */
public class LifeTimeComplexType implements java.io.Serializable {

}
