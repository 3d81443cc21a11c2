package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type UpdatedDataSetGroup.
 */
public class UpdatedDataSetGroup implements java.io.Serializable {

}
