/*
 * Holds the settings of one spatial homogeneity check: support and backup point counts, search
 * radius, distance power and datum, quadrant search, per-axis multipliers, the threshold criteria
 * and the array of all times. Every value is set only in the constructor and read through getters,
 * with no setters. The criteria and times arrays are stored and handed out by reference, so the
 * builder and every reader share the same arrays.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation;

import nl.ixvodex.util.geodatum.GeoDatum;

/**
 * Container voor gegevens voor het uitvoeren van de ruimtelijke vergelijkingscontrole
 */
final class SpatialHomogeneityCheckParameters {
    private final String checkName;
    private final int supportPointCount;
    private final int backupPointCount;
    private boolean includeAllBackupPointsInStandardDeviation;
    private final double maxSearchRadiusMeters;
    private final double distancePower;
    private final SpatialHomogeneityCheckThresholdCriterion[] thresholdCriteria;
    private final long[] allTimes;
    private final boolean quadrantSearch;
    private final double xMultiplier;
    private final double yMultiplier;
    private final double zMultiplier;
    private final GeoDatum distanceGeoDatum;

    /**
     * The argument order differs from the field order: distanceGeoDatum comes before
     * quadrantSearch, and the three multipliers follow it. Several doubles sit side by side
     * (maxSearchRadiusMeters and distancePower, then the x, y and z multipliers), so swapped
     * arguments still compile; check every call site when changing this list.
     */
    SpatialHomogeneityCheckParameters(final String checkName, final int supportPointCount, final int backupPointCount,
                                      final boolean includeAllBackupPointsInStandardDeviation, final double maxSearchRadiusMeters, final double distancePower,
                                      final GeoDatum distanceGeoDatum, final boolean quadrantSearch, final double xMultiplier, final double yMultiplier,
                                      final double zMultiplier, final SpatialHomogeneityCheckThresholdCriterion[] thresholdCriterion, final long[] allTimes) {
        this.checkName = checkName;
        this.supportPointCount = supportPointCount;
        this.backupPointCount = backupPointCount;
        this.includeAllBackupPointsInStandardDeviation = includeAllBackupPointsInStandardDeviation;
        this.maxSearchRadiusMeters = maxSearchRadiusMeters;
        this.distancePower = distancePower;
        this.distanceGeoDatum = distanceGeoDatum;
        // The array is kept as passed, not copied; a null array makes toString and
        // getThresholdCriterionCount throw a NullPointerException.
        this.thresholdCriteria = thresholdCriterion;
        this.allTimes = allTimes;
        this.quadrantSearch = quadrantSearch;
        this.xMultiplier = xMultiplier;
        this.yMultiplier = yMultiplier;
        this.zMultiplier = zMultiplier;
    }

    /**
     * Builds a comma-separated key=value summary with one thresholdCriteria[i] entry per
     * criterion, each using that criterion's own toString; allTimes and
     * includeAllBackupPointsInStandardDeviation are left out. The builder starts at capacity 12
     * and grows as needed.
     */
    public String toString() {
        StringBuilder result = new StringBuilder(12);
        result.append("checkName=");
        result.append(checkName);
        result.append(",supportPointCount=");
        result.append(supportPointCount);
        result.append(",backupPointCount=");
        result.append(backupPointCount);
        result.append(",maxSearchRadiusMeters=");
        result.append(maxSearchRadiusMeters);
        result.append(",distancePower=");
        result.append(distancePower);
        result.append(",distanceGeoDatum=");
        result.append(distanceGeoDatum);
        result.append(",quadrantSearch=");
        result.append(quadrantSearch);
        result.append(",xMultiplier=");
        result.append(xMultiplier);
        result.append(",yMultiplier=");
        result.append(yMultiplier);
        result.append(",zMultiplier=");
        result.append(zMultiplier);
        for (int i = 0, thresholdCriteriaLength = thresholdCriteria.length; i < thresholdCriteriaLength; i++) {
            result.append(",thresholdCriteria[");
            result.append(i);
            result.append("]=");
            result.append(thresholdCriteria[i]);
        }
        return result.toString();
    }

    public String getCheckName() {
        return checkName;
    }

    public int getSupportPointCount() {
        return supportPointCount;
    }

    public int getBackupPointCount() {
        return backupPointCount;
    }

    public double getMaxSearchRadiusMeters() {
        return maxSearchRadiusMeters;
    }

    public double getDistancePower() {
        return distancePower;
    }

    public GeoDatum getDistanceGeoDatum() {
        return distanceGeoDatum;
    }

    public boolean isQuadrantSearch() {
        return quadrantSearch;
    }

    public double getXMultiplier() {
        return xMultiplier;
    }

    public double getYMultiplier() {
        return yMultiplier;
    }

    public double getZMultiplier() {
        return zMultiplier;
    }

    public int getThresholdCriterionCount() {
        return thresholdCriteria.length;
    }

    /**
     * Valid indexes run from 0 to getThresholdCriterionCount() - 1, and anything else throws
     * ArrayIndexOutOfBoundsException; with two criteria, index 2 throws.
     */
    public SpatialHomogeneityCheckThresholdCriterion getThresholdCriterion(int index) {
        return thresholdCriteria[index];
    }

    /**
     * Returns the stored array itself, so writes into it are seen by every holder of these
     * parameters.
     */
    public long[] getAllTimes() {
        return allTimes;
    }

    public boolean isIncludeAllBackupPointsInStandardDeviation() {
        return includeAllBackupPointsInStandardDeviation;
    }

}
