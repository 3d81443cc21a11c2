package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type ProfileXdataComplexType.
 */
public class ProfileXdataComplexType implements java.io.Serializable {

}
