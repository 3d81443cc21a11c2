package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type ImportRatingCurvesComplexType.
 */
public class ImportRatingCurvesComplexType implements java.io.Serializable {

}
