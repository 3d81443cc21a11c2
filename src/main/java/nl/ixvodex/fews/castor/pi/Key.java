package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type Key.
 */
public class Key implements java.io.Serializable {

}
