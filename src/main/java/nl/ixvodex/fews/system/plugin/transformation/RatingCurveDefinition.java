/*
 * Holds a rating curve identifier with its curve type string, which default to empty and the
 * level-to-flow type when the protected no-argument constructor is used.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType;

public class RatingCurveDefinition {
    private String ratingCurveID = "";
    private String ratingCurveType = RatingCurveTypeEnumStringType.LEVELTOFLOW.toString();

    protected RatingCurveDefinition() {
    }

    /**
     * Stores both arguments unchecked, so a null overrides the field defaults.
     */
    public RatingCurveDefinition(String ratingCurveID, String ratingCurveType) {
        this.ratingCurveID = ratingCurveID;
        this.ratingCurveType = ratingCurveType;
    }


    public String getRatingCurveID() {
        return ratingCurveID;
    }

    public String getRatingCurveType() {
        return ratingCurveType;
    }
}
