/*
 * Holds a named user-defined relation as a JFreeChart XY series of reference points, plus the x
 * and y extents of those points. createFromCastor builds it from the Castor-bound type, copying
 * each point into the series while tracking minima and maxima. Equality and hashing use only id,
 * name and comment. Two relations with different points or ranges are therefore equal when those
 * three match.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

import nl.ixvodex.fews.castor.ReferencePointComplexType;
import nl.ixvodex.fews.castor.ReferencePointsComplexType;
import nl.ixvodex.fews.castor.UserDefinedRelationComplexType;
import nl.ixvodex.util.Clasz;

import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;

public class UserDefinedRelation {

    public static final Clasz<UserDefinedRelation> clasz = Clasz.get( UserDefinedRelation.class );
    private final String id;
    private final String name;
    private final String comment;
    /**
     * Series keyed by the relation id. getPoints returns this same series, so points added through
     * it land here.
     */
    private final XYSeries points;
    /**
     * Null until set. createFromCastor leaves both null when there are no points.
     */
    private Range xRange;
    private Range yRange;

    public UserDefinedRelation(String id, String name, String comment) {
        this.id = id;
        this.name = name;
        this.comment = comment;
        points = new XYSeries( id );
    }

    public String getId() {
        return id;
    }

    public XYSeries getPoints() {
        return points;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    /**
     * The extremes start at opposite sentinels. With points (1,5) and (3,2), the loop ends with x
     * in [1,3] and y in [2,5].
     */
    public static UserDefinedRelation createFromCastor(UserDefinedRelationComplexType castor ) {
        UserDefinedRelation model = new UserDefinedRelation( castor.getId(), castor.getName(), castor.getComment() );
        XYSeries points = model.getPoints();

        ReferencePointsComplexType referencePoints = castor.getReferencePoints();
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        for (int i = 0; i < referencePoints.getPoint().length; i++) {
            ReferencePointComplexType point = referencePoints.getPoint()[i];
            float x = point.getX();
            float y = point.getY();
            maxX = Math.max(x, maxX);
            maxY = Math.max(y, maxY);
            minX = Math.min(x, minX);
            minY = Math.min(y, minY);
            points.add(x, y);
        }
        // A bound still at its sentinel means the loop never ran, so no range is set for an empty
        // point list.
        if (maxX != -Float.MAX_VALUE && minX != Float.MAX_VALUE)
            model.setXRange(new Range(minX, maxX));
        if (maxY != -Float.MAX_VALUE && minY != Float.MAX_VALUE)
            model.setYRange(new Range(minY, maxY));
        return model;
    }

    public void setXRange(Range xRange) {
        this.xRange = xRange;
    }

    public void setYRange(Range yRange) {
        this.yRange = yRange;
    }

    public Range getXRange() {
        return xRange;
    }

    public Range getYRange() {
        return yRange;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserDefinedRelation that = (UserDefinedRelation) o;

        if (comment != null ? !comment.equals(that.comment) : that.comment != null) return false;
        if (!id.equals(that.id)) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (comment != null ? comment.hashCode() : 0);
        return result;
    }
}
