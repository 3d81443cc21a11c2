package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type ImportMapLayerFilesComplexType.
 */
public class ImportMapLayerFilesComplexType implements java.io.Serializable {

}
