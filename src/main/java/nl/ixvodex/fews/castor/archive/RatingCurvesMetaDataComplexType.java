package nl.ixvodex.fews.castor.archive;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class RatingCurvesMetaDataComplexType.
 */
public class RatingCurvesMetaDataComplexType implements Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _sharedGeneralSettingsGroup
     */
    private SharedGeneralSettingsGroup _sharedGeneralSettingsGroup;
    /**
     * Field _ratingCurvesList
     */
    private ArrayList _ratingCurvesList;


    //----------------/
    //- Constructors -/
    //----------------/

    public RatingCurvesMetaDataComplexType() {
        super();
        // The list is created here and afterwards only cleared, never replaced. Add, count and
        // enumerate therefore never see null, and an empty list gives a count of 0.
        _ratingCurvesList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.archive.RatingCurvesMetaDataComplexType()

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * @param vRatingCurves
     */
    public void addRatingCurves(
            RatingCurvesComplexType vRatingCurves)
            throws IndexOutOfBoundsException {
        // Appends to the end. Null and duplicate entries are accepted.
        this._ratingCurvesList.add(vRatingCurves);
    } //-- void addRatingCurves(nl.ixvodex.fews.castor.archive.RatingCurvesComplexType)

    /**
     * @param index
     * @param vRatingCurves
     * @throws IndexOutOfBoundsException if the index given is outside the bounds
     *                                   of the collection
     */
    public void addRatingCurves(
            int index,
            RatingCurvesComplexType vRatingCurves)
            throws IndexOutOfBoundsException {
        // An index equal to the current size appends. A negative index or one above the size makes
        // ArrayList throw IndexOutOfBoundsException.
        this._ratingCurvesList.add(index, vRatingCurves);
    } //-- void addRatingCurves(int, nl.ixvodex.fews.castor.archive.RatingCurvesComplexType)

    /**
     * Method clearRatingCurves.
     */
    public void clearRatingCurves(
    ) {
        this._ratingCurvesList.clear();
    } //-- void clearRatingCurves()

    /**
     * Method enumerateRatingCurves.
     *
     * @return an Enumeration over all
     *         nl.ixvodex.fews.castor.archive.RatingCurvesComplexType elements
     */
    public Enumeration enumerateRatingCurves(
    ) {
        // The enumeration walks the live list. Adding or removing curves while it is in use makes
        // the fail-fast ArrayList iterator throw ConcurrentModificationException.
        return new IteratorEnumeration(_ratingCurvesList.iterator());
    } //-- java.util.Enumeration enumerateRatingCurves()

    /**
     * Returns the value of field 'sharedGeneralSettingsGroup'.
     *
     * @return the value of field 'SharedGeneralSettingsGroup'.
     */
    public SharedGeneralSettingsGroup getSharedGeneralSettingsGroup(
    ) {
        return this._sharedGeneralSettingsGroup;
    } //-- nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroup getSharedGeneralSettingsGroup()

    /**
     * @param index
     * @return the value of the nl.ixvodex.fews.castor.archive.RatingCurvesComplexType at the given index
     * @throws IndexOutOfBoundsException if the index given is outside the bounds
     *                                   of the collection
     */
    public RatingCurvesComplexType getRatingCurves(
            int index)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _ratingCurvesList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // A bad index always ends in IndexOutOfBoundsException. A negative index or one above the
        // size comes from the check, and an index equal to the size comes from ArrayList.get.
        return (RatingCurvesComplexType) _ratingCurvesList.get(index);
    } //-- nl.ixvodex.fews.castor.archive.RatingCurvesComplexType getRatingCurves(int)

    /**
     * @return this collection as an Array
     */
    public RatingCurvesComplexType[] getRatingCurves(
    ) {
        int size = _ratingCurvesList.size();
        // Returns a new array, so resizing it does not touch the list, but its elements are the
        // same objects. An empty list gives an array of length 0.
        RatingCurvesComplexType[] mArray = new RatingCurvesComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (RatingCurvesComplexType) _ratingCurvesList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.archive.RatingCurvesComplexType[] getRatingCurves()

    /**
     * Method getRatingCurvesCount.
     *
     * @return the size of this collection
     */
    public int getRatingCurvesCount(
    ) {
        return this._ratingCurvesList.size();
    } //-- int getRatingCurvesCount()

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // The ValidationException detail is dropped here. Call validate() directly to learn
            // which rule failed.
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()

    /**
     * Method marshal.
     *
     * @param out
     */
    public void marshal(
            Writer out)
            throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer)

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(
            ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler)

    /**
     * Method removeRatingCurves.
     *
     * @param vRatingCurves
     * @return true if the object was removed from the collection.
     */
    public boolean removeRatingCurves(
            RatingCurvesComplexType vRatingCurves) {
        // Removes only the first matching entry. Returns false and leaves the list unchanged when
        // there is no match.
        boolean removed = _ratingCurvesList.remove(vRatingCurves);
        return removed;
    } //-- boolean removeRatingCurves(nl.ixvodex.fews.castor.archive.RatingCurvesComplexType)

    /**
     * @param index
     * @param vRatingCurves
     * @throws IndexOutOfBoundsException if the index given is outside the bounds
     *                                   of the collection
     */
    public void setRatingCurves(
            int index,
            RatingCurvesComplexType vRatingCurves)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _ratingCurvesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // As in getRatingCurves(int): an index equal to the size passes the check, and
        // ArrayList.set then throws.
        this._ratingCurvesList.set(index, vRatingCurves);
    } //-- void setRatingCurves(int, nl.ixvodex.fews.castor.archive.RatingCurvesComplexType)

    /**
     * @param vRatingCurvesArray
     */
    public void setRatingCurves(
            RatingCurvesComplexType[] vRatingCurvesArray) {
        //-- copy array
        _ratingCurvesList.clear();

        // The list is cleared before the loop, so a null array throws NullPointerException and
        // leaves the list empty. Only references are copied.
        for (int i = 0; i < vRatingCurvesArray.length; i++) {
            this._ratingCurvesList.add(vRatingCurvesArray[i]);
        }
    } //-- void setRatingCurves(nl.ixvodex.fews.castor.archive.RatingCurvesComplexType)

    /**
     * Sets the value of field 'sharedGeneralSettingsGroup'.
     *
     * @param sharedGeneralSettingsGroup the value of field 'sharedGeneralSettingsGroup'.
     */
    public void setSharedGeneralSettingsGroup(
            SharedGeneralSettingsGroup sharedGeneralSettingsGroup) {
        this._sharedGeneralSettingsGroup = sharedGeneralSettingsGroup;
    } //-- void setSharedGeneralSettingsGroup(nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroup)

    /**
     * Method unmarshalRatingCurvesMetaDataComplexType.
     *
     * @param reader
     * @return the unmarshaled object
     *         nl.ixvodex.fews.castor.archive.RatingCurvesMetaDataComplexType
     */
    public static RatingCurvesMetaDataComplexType unmarshalRatingCurvesMetaDataComplexType(
            Reader reader)
            throws MarshalException, ValidationException {
        return (RatingCurvesMetaDataComplexType) Unmarshaller.unmarshal(RatingCurvesMetaDataComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.archive.RatingCurvesMetaDataComplexType unmarshalRatingCurvesMetaDataComplexType(java.io.Reader)

    /**
     * Method validate.
     */
    public void validate(
    ) throws ValidationException {
        Validator validator = new Validator();
        // Checks this object against the rules in its class descriptor, such as the ratingCurves
        // occurrence limits.
        validator.validate(this);
    } //-- void validate()

}
