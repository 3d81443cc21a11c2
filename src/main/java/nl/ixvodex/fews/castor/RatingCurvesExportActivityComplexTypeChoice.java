/*
 * Holds the location part of a rating-curve export activity: a list of location ids and a single
 * location set id, which are stored independently. Ids can be appended or inserted at a position,
 * and they are read back as one array.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RatingCurvesExportActivityComplexTypeChoice.
 * 
 * Bound through RatingCurvesExportActivityComplexTypeChoiceDescriptor; fields and XML names follow the descriptor.
 */
public class RatingCurvesExportActivityComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _locationIdList.
     */
    private java.util.ArrayList _locationIdList;

    /**
     * Field _locationSetId.
     */
    private java.lang.String _locationSetId;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurvesExportActivityComplexTypeChoice() {
        super();
        // Made in the constructor so getLocationId gives an empty array, never null, before any id
        // is added.
        this._locationIdList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addLocationId(final java.lang.String vLocationId) throws java.lang.IndexOutOfBoundsException {
        this._locationIdList.add(vLocationId);
    }

    public void addLocationId(final int index, final java.lang.String vLocationId) throws java.lang.IndexOutOfBoundsException {
        // Valid positions run from 0 to the current size. With two ids, index 2 appends, index 1
        // puts the new id between them, and index 3 throws IndexOutOfBoundsException.
        this._locationIdList.add(index, vLocationId);
    }

    public java.lang.String[] getLocationId() {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._locationIdList.toArray(array);
    }

    public java.lang.String getLocationSetId() {
        return this._locationSetId;
    }

    public void setLocationSetId(final java.lang.String locationSetId) {
        this._locationSetId = locationSetId;
    }

}
