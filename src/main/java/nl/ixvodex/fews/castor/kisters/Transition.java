package nl.ixvodex.fews.castor.kisters;

/**
 * Castor binding of the Kisters rating curve element Transition.
 */
public class Transition implements java.io.Serializable {

}
