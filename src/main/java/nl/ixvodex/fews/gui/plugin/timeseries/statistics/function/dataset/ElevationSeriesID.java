/*
 * Identifies a plotted series by its parameter id and its qualifier ids, which are sorted so that
 * the same qualifiers in any order give equal keys with equal hash codes. Each constructor
 * computes the hash once and caches it.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.util.Arrays;

import nl.ixvodex.fews.castor.ErrorBarComplexType;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.util.Clasz;

public class ElevationSeriesID {
    private final String parameterID;
    private final String[] qualifierIDs;
    private final int hashCode;

    //factory
    public static ElevationSeriesID create(Parameter parameter, QualifierSet qualifierSet) {
        // Builds the same key as the public constructor for the same parameter and set: both take
        // the ids from the QualifierSet and sort them.
        String[] qualifierIDs = new String[qualifierSet.size()];
        for(int i = 0; i < qualifierSet.size(); i++) {
            qualifierIDs[i] = qualifierSet.get(i).getId();
        }
        return new ElevationSeriesID(parameter.getId(), qualifierIDs);
    }

    /**
     * Sorts the given array in place; a null or empty array becomes a shared empty array, so an ID
     * without qualifiers equals one built from an empty QualifierSet.
     */
    private ElevationSeriesID(String parameterID, String[] qualifierIDs) {
        this.parameterID = parameterID;
        if(qualifierIDs == null || qualifierIDs.length == 0)
            this.qualifierIDs = Clasz.strings.emptyArray();
        else {
            Arrays.sort(qualifierIDs);
            this.qualifierIDs = qualifierIDs;
        }
        // The hash starts from the parameter id's hash and folds in each non-null qualifier with
        // factor 31.
        int hashCode = parameterID == null ? 0 : parameterID.hashCode();
        for(String qualifierID : this.qualifierIDs) {
            if(qualifierID != null)
                hashCode = 31 * hashCode + qualifierID.hashCode();
        }
        this.hashCode = hashCode;
    }

    public ElevationSeriesID (String parameterID, QualifierSet qualifierSet) {
        String[]qualifierIDs = new String[qualifierSet.size()];
        for(int i = 0; i<qualifierIDs.length; i++) {
            qualifierIDs[i] = qualifierSet.get(i).getId();
        }
        this.parameterID = parameterID;
        Arrays.sort(qualifierIDs);
        this.qualifierIDs=qualifierIDs;
        int hashCode = parameterID == null ? 0 : parameterID.hashCode();
        for(String qualifierID : this.qualifierIDs) {
            if(qualifierID != null)
                hashCode = 31 * hashCode + qualifierID.hashCode();
        }
        this.hashCode = hashCode;
    }

    /**
     * Compares the parameter id, then the sorted qualifier ids pair by pair, so qualifiers given
     * as b, a and as a, b match.
     */
    public boolean equals(Object o) {
        if(!(o instanceof ElevationSeriesID))
            return false;
        if(!((ElevationSeriesID)o).parameterID.equals(parameterID))
            return false;
        if(((ElevationSeriesID)o).qualifierIDs.length != qualifierIDs.length)
            return false;
        for(int i = 0; i < qualifierIDs.length; i++) {
            if(!((ElevationSeriesID)o).qualifierIDs[i].equals(qualifierIDs[i]))
                return false;
        }
        return true;
    }

    public int hashCode() {
        return hashCode;
    }

    /**
     * Joins the parameter id and sorted qualifiers with " - "; parameter H with qualifiers max and
     * avg prints "H - avg - max".
     */
    public String toString() {
        if(qualifierIDs.length == 0) {
            return parameterID;
        }
        StringBuilder stringBuilder = new StringBuilder(parameterID);
        for(String string : qualifierIDs) {
            stringBuilder.append(" - ");
            stringBuilder.append(string);
        }
        return stringBuilder.toString();
    }

    public static ElevationSeriesID createFromCastor(ErrorBarComplexType errorBarComplexType) {
        // the binding holds at most one qualifier id
        String qualifierID = errorBarComplexType.getQualifierID();
        // A null qualifier id yields an ID with no qualifiers.
        return new ElevationSeriesID(errorBarComplexType.getParameterID(), qualifierID == null ? null : new String[]{qualifierID});
    }
}
