package nl.ixvodex.fews.castor.kisters;

/**
 * Castor binding of the Kisters rating curve element Valid.
 */
public class Valid implements java.io.Serializable {

}
