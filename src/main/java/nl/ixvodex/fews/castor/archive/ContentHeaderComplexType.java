/*
 * Holds a parameter id, an ensemble id and three string lists: location ids, domain parameter ids
 * and ensemble member ids. Each list is created with the object and never replaced, so it is never
 * null. Getters copy a list into a new array, so changing a returned array leaves the list
 * unchanged. Location and ensemble member ids are set by replacing the whole list from an array,
 * while domain parameter ids are added one at a time.
 */
package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type ContentHeaderComplexType.
 */
public class ContentHeaderComplexType implements java.io.Serializable {

    private java.util.ArrayList<String> _locationIdList = new java.util.ArrayList<String>();

    private String _parameterId;

    private java.util.ArrayList<String> _domainParameterIdList = new java.util.ArrayList<String>();

    private String _ensembleId;

    private java.util.ArrayList<String> _ensembleMemberIdList = new java.util.ArrayList<String>();

    /**
     * Appends without checks, so null entries and duplicates are kept.
     */
    public void addDomainParameterId(final String vDomainParameterId) {
        this._domainParameterIdList.add(vDomainParameterId);
    }

    public String[] getDomainParameterId() {
        // The zero-length array lets toArray size the result to the list. An empty list gives an
        // empty array, not null.
        return this._domainParameterIdList.toArray(new String[0]);
    }

    public String getEnsembleId() {
        return this._ensembleId;
    }

    public String[] getEnsembleMemberId() {
        return this._ensembleMemberIdList.toArray(new String[0]);
    }

    public String[] getLocationId() {
        return this._locationIdList.toArray(new String[0]);
    }

    public String getParameterId() {
        return this._parameterId;
    }

    public void setEnsembleId(final String ensembleId) {
        this._ensembleId = ensembleId;
    }

    /**
     * Replaces the list with the array's entries.
     */
    public void setEnsembleMemberId(final String[] vEnsembleMemberIdArray) {
        // Clearing first makes this a replacement rather than an append. A null array makes addAll
        // throw NullPointerException after the list has already been emptied.
        this._ensembleMemberIdList.clear();
        java.util.Collections.addAll(this._ensembleMemberIdList, vEnsembleMemberIdArray);
    }

    /**
     * Replaces the list with the array's entries.
     */
    public void setLocationId(final String[] vLocationIdArray) {
        this._locationIdList.clear();
        java.util.Collections.addAll(this._locationIdList, vLocationIdArray);
    }

    public void setParameterId(final String parameterId) {
        this._parameterId = parameterId;
    }

}
