package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type SharedGeneralSettingsGroup.
 */
public class SharedGeneralSettingsGroup implements java.io.Serializable {

}
