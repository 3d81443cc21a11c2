package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * 
 * 						Defines the geographical reference for a region to be 
 * 						drawn as a background geogrid. It maps one geogrid
 * 						block to a set of reference points. The coordinates 
 * 						of the other geogrid blocks can be calculated using
 * 						linear interpolation.
 * 					
 */
public class GeoReferenceDataComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Optional label to be written over the centre of the
     *  region.
     */
    private java.lang.String _label;

    /**
     * Id of the Mapsectionblock with which this Referece Data
     *  blog is associated. If this attribute is not present, then
     *  this referencepoint block is associated with all Mapsection
     *  blocks (a whole pallette tile)
     */
    private int _mapSectionId;

    /**
     * keeps track of state for field: _mapSectionId
     */
    private boolean _has_mapSectionId;

    /**
     * A list of reference points. The points must be given in counter
     *  clockwise order. The first and last point should be the same.
     *  Order must be such that a downward mapsection number increase
     *  results in a up-down swept lattice arrangement for the int
     *  GeobaseSection.
     */
    private java.util.ArrayList _pointList;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeoReferenceDataComplexType() {
        super();
        // The list is created here so that every accessor can use it without a null check. An
        // instance with no points holds an empty list, never null.
        this._pointList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vPoint
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPoint(final PointComplexType vPoint)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Insertion order is the order the points are read back, so callers
        // must add them in the counter-clockwise order the field comment requires. Duplicates and
        // nulls are accepted, which also lets the closing point repeat the first one.
        this._pointList.add(vPoint);
    }

    /**
     * 
     * 
     * @param index
     * @param vPoint
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPoint(final int index, final PointComplexType vPoint)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the element now at index and shifts later points up by one. ArrayList
        // throws for an index below zero or above the count; an index equal to the count appends.
        this._pointList.add(index, vPoint);
    }

    /**
     * Method clearPoint
     * 
     */
    public void clearPoint()
    {
        this._pointList.clear();
    }

    /**
     * Method enumeratePoint
     * 
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumeratePoint()
    {
        // The enumeration walks the live list, so adding or removing points while it is being read
        // makes the underlying iterator fail.
        return new org.exolab.castor.util.IteratorEnumeration(this._pointList.iterator());
    }

    /**
     * Returns the value of field 'label'. The field 'label' has
     * the following description: Optional label to be written over the centre
     * of the region.
     * 
     * @return String
     * @return the value of field 'label'.
     */
    public java.lang.String getLabel()
    {
        return this._label;
    }

    /**
     * Returns the value of field 'mapSectionId'. The field
     * 'mapSectionId' has the following description: Id of the
     * Mapsectionblock with which this Referece Data blog is
     * associated. If this attribute is not present, then this
     * referencepoint block is associated with all Mapsection
     * blocks (a whole pallette tile)
     * 
     * @return int
     * @return the value of field 'mapSectionId'.
     */
    public int getMapSectionId()
    {
        // Returns 0 when no id was ever set. Use hasMapSectionId to tell an absent attribute,
        // which means all map sections, from a real id of 0.
        return this._mapSectionId;
    }

    /**
     * Returns the value of field 'point'. The field 'point' has
     * the following description: A list of reference points. The
     * points must be given in counter clockwise order. The first
     * and last point should be the same. Order must be such that
     * a downward mapsection number increase results in a up-down
     * swept lattice arrangement for the int GeobaseSection.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return PointComplexType
     */
    public PointComplexType getPoint(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._pointList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (PointComplexType) this._pointList.get(index);
    }

    /**
     * Returns the value of field 'point'. The field 'point' has
     * the following description: A list of reference points. The
     * points must be given in counter clockwise order. The first
     * and last point should be the same. Order must be such that
     * a downward mapsection number increase results in a up-down
     * swept lattice arrangement for the int GeobaseSection.
     * 
     * @return PointComplexType
     */
    public PointComplexType[] getPoint()
    {
        // Builds a new array on every call. Replacing its slots leaves the list untouched, but the
        // point objects themselves are shared with this instance.
        final int size = this._pointList.size();
        final PointComplexType[] mArray = new PointComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (PointComplexType) this._pointList.get(index);
        }
        
        return mArray;
    }

    /**
     * Method getPointCount
     * 
     * 
     * 
     * @return int
     */
    public int getPointCount()
    {
        return this._pointList.size();
    }

    /**
     * Method hasMapSectionId
     * 
     * 
     * 
     * @return boolean
     */
    public boolean hasMapSectionId()
    {
        return this._has_mapSectionId;
    }

    /**
     * Method isValid
     * 
     * 
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        try {
            // Any validation failure becomes false and the exception detail is dropped. Call
            // validate directly to learn which rule failed.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vPoint
     * @return true if the object is removed from the collection.
     */
    public boolean removePoint(final PointComplexType vPoint)
    {
        // Only the first match in list order is removed. If the closing point equals the opening
        // one, the opening point goes and the closing one stays.
        boolean removed = _pointList.remove(vPoint);
        return removed;
    }

    /**
     * Sets the value of field 'label'. The field 'label' has the
     * following description: Optional label to be written over the centre
     * of the region.
     * 
     * @param label the value of field 'label'.
     */
    public void setLabel(final java.lang.String label)
    {
        this._label = label;
    }

    /**
     * Sets the value of field 'mapSectionId'. The field
     * 'mapSectionId' has the following description: Id of the
     * Mapsectionblock with which this Referece Data blog is
     * associated. If this attribute is not present, then this
     * referencepoint block is associated with all Mapsection
     * blocks (a whole pallette tile)
     * 
     * @param mapSectionId the value of field 'mapSectionId'.
     */
    public void setMapSectionId(final int mapSectionId)
    {
        this._mapSectionId = mapSectionId;
        // The flag marks the id as present. There is no delete method, so once set it cannot be
        // made absent again.
        this._has_mapSectionId = true;
    }

    /**
     * 
     * 
     * @param index
     * @param vPoint
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPoint(final int index, final PointComplexType vPoint)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._pointList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the list size does not change.
        this._pointList.set(index, vPoint);
    }

    /**
     * 
     * 
     * @param pointArray
     */
    public void setPoint(final PointComplexType[] pointArray)
    {
        //-- copy array
        _pointList.clear();
        
        // The old points were already cleared above. A null array therefore throws here and leaves
        // the list empty rather than unchanged.
        for (int i = 0; i < pointArray.length; i++) {
                this._pointList.add(pointArray[i]);
        }
    }

    /**
     * Method unmarshalGeoReferenceDataComplexType
     * 
     * 
     * 
     * @param reader
     * @return GeoReferenceDataComplexType
     */
    public static nl.ixvodex.fews.castor.GeoReferenceDataComplexType unmarshalGeoReferenceDataComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Builds a new instance from the whole reader. The result carries no link to any existing
        // object.
        return (nl.ixvodex.fews.castor.GeoReferenceDataComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GeoReferenceDataComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        // Uses a new Validator on each call. It checks this object against the rules Castor holds
        // for the class.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
