package nl.ixvodex.fews.castor.kisters;

/**
 * Castor binding of the Kisters rating curve element TableParameter.
 */
public class TableParameter implements java.io.Serializable {

}
