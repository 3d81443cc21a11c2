package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ClassBreaksGroupChoiceSequence.
 */
public class ClassBreaksGroupChoiceSequence implements java.io.Serializable
{

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field _lowerValue
     */
    private java.util.ArrayList _lowerValueList;

    /**
     * Field _lowerColor
     */
    private java.lang.String _lowerColor;

    /**
     * Default is zero (i.e. no transparency). A value of 100
     * indicates full transparency.
     */
    private int _lowerOpaquenessPercentage;

    /**
     * keeps track of state for field: _lowerOpaquenessPercentage
     */
    private boolean _has_lowerOpaquenessPercentage;

    /**
     * The upperColor element can only be filled if there is only
     * one lower value. Then the color of the resulting class is an
     * interpolation between the lower and upper color.
     */
    private java.lang.String _upperColor;

    /**
     * Default is zero (i.e. no transparency). A value of 100
     * indicates full transparency.
     */
    private int _upperOpaquenessPercentage;

    /**
     * keeps track of state for field: _upperOpaquenessPercentage
     */
    private boolean _has_upperOpaquenessPercentage;

    /**
     * Value of this field is only needed if rectangles must be
     * drawn. In case of points (empty grid cells) the symbols sizes
     * are defined in the map stack
     */
    private int _lowerSymbolSize;

    /**
     * keeps track of state for field: _lowerSymbolSize
     */
    private boolean _has_lowerSymbolSize;

    /**
     * The upperSymbolSize element can only be filled if there is
     * only one lower value. Then the symbol sizes are interpolated
     * between this upper and lower value.
     */
    private int _upperSymbolSize;

    /**
     * keeps track of state for field: _upperSymbolSize
     */
    private boolean _has_upperSymbolSize;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public ClassBreaksGroupChoiceSequence()
    {
        super();
        // Lower values are stored as boxed Float objects in a raw list, so each read casts and
        // unboxes.
        this._lowerValueList = new ArrayList();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * 
     * 
     * @param vLowerValue
     */
    public void addLowerValue(final float vLowerValue) throws java.lang.IndexOutOfBoundsException
    {
        // Any float is accepted, including NaN and duplicates. The list is not kept sorted.
        this._lowerValueList.add(new Float(vLowerValue));
    } // -- void addLowerValue(float)

    /**
     * 
     * 
     * @param index
     * @param vLowerValue
     */
    public void addLowerValue(final int index, final float vLowerValue)
            throws java.lang.IndexOutOfBoundsException
    {
        // The index may range from 0 to size inclusive; otherwise ArrayList throws
        // IndexOutOfBoundsException.
        this._lowerValueList.add(index, new Float(vLowerValue));
    } // -- void addLowerValue(int, float)

    /**
     * Method clearLowerValue.
     */
    public void clearLowerValue()
    {
        this._lowerValueList.clear();
    } // -- void clearLowerValue()

    /**
     * Method deleteLowerOpaquenessPercentage.
     */
    public void deleteLowerOpaquenessPercentage()
    {
        // Only the flag is cleared; getLowerOpaquenessPercentage still returns the last value set.
        this._has_lowerOpaquenessPercentage = false;
    } // -- void deleteLowerOpaquenessPercentage()

    /**
     * Method deleteLowerSymbolSize.
     */
    public void deleteLowerSymbolSize()
    {
        // Only the flag is cleared; getLowerSymbolSize still returns the last value set.
        this._has_lowerSymbolSize = false;
    } // -- void deleteLowerSymbolSize()

    /**
     * Method deleteUpperOpaquenessPercentage.
     */
    public void deleteUpperOpaquenessPercentage()
    {
        // Only the flag is cleared; getUpperOpaquenessPercentage still returns the last value set.
        this._has_upperOpaquenessPercentage = false;
    } // -- void deleteUpperOpaquenessPercentage()

    /**
     * Method deleteUpperSymbolSize.
     */
    public void deleteUpperSymbolSize()
    {
        // Only the flag is cleared; getUpperSymbolSize still returns the last value set.
        this._has_upperSymbolSize = false;
    } // -- void deleteUpperSymbolSize()

    /**
     * Method enumerateLowerValue.
     * 
     * @return an Enumeration over all possible elements of this
     *         collection
     */
    public java.util.Enumeration enumerateLowerValue()
    {
        // The enumeration yields Float objects, not float, and wraps a live iterator.
        return new org.exolab.castor.util.IteratorEnumeration(this._lowerValueList.iterator());
    } // -- java.util.Enumeration enumerateLowerValue()

    /**
     * Returns the value of field 'lowerColor'.
     * 
     * @return the value of field 'LowerColor'.
     */
    public java.lang.String getLowerColor()
    {
        return this._lowerColor;
    } // -- java.lang.String getLowerColor()

    /**
     * Returns the value of field 'lowerOpaquenessPercentage'.
     * The field 'lowerOpaquenessPercentage' has the following
     * description: Default is zero (i.e. no transparency). A value
     * of 100
     * indicates full transparency.
     * 
     * @return the value of field 'LowerOpaquenessPercentage'.
     */
    public int getLowerOpaquenessPercentage()
    {
        // This returns 0 when never set, the same as no transparency. Use
        // hasLowerOpaquenessPercentage to tell them apart.
        return this._lowerOpaquenessPercentage;
    } // -- int getLowerOpaquenessPercentage()

    /**
     * Returns the value of field 'lowerSymbolSize'. The field
     * 'lowerSymbolSize' has the following description: Value of
     * this field is only needed if rectangles must be
     * drawn. In case of points (empty grid cells) the symbols sizes
     * are defined in the map stack
     * 
     * @return the value of field 'LowerSymbolSize'.
     */
    public int getLowerSymbolSize()
    {
        // This returns 0 when never set. Check hasLowerSymbolSize before drawing rectangles with
        // it.
        return this._lowerSymbolSize;
    } // -- int getLowerSymbolSize()

    /**
     * Method getLowerValue.
     * 
     * @param index
     * @return the value of the field 'LowerValue'.
     */
    public float getLowerValue(final int index) throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > this._lowerValueList.size())
        {
            throw new IndexOutOfBoundsException();
        }

        // Each element is a Float added by this class, so the cast holds and unboxing gives back
        // the float.
        return ((java.lang.Float)_lowerValueList.get(index)).floatValue();
    } // -- float getLowerValue(int)

    /**
     * Method getLowerValue.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public float[] getLowerValue()
    {
        final int size = this._lowerValueList.size();
        final float[] mArray = new float[size];
        for (int index = 0; index < size; index++)
        {
            // The primitive copy is detached: writing to the returned array never changes the
            // list.
            mArray[index] = ((java.lang.Float)this._lowerValueList.get(index)).floatValue();
        }
        return mArray;
    } // -- float[] getLowerValue()

    /**
     * Method getLowerValueCount.
     * 
     * @return the size of this collection
     */
    public int getLowerValueCount()
    {
        return this._lowerValueList.size();
    } // -- int getLowerValueCount()

    /**
     * Returns the value of field 'upperColor'. The field
     * 'upperColor' has the following description: The upperColor
     * element can only be filled if there is only
     * one lower value. Then the color of the resulting class is an
     * interpolation between the lower and upper color.
     * 
     * @return the value of field 'UpperColor'.
     */
    public java.lang.String getUpperColor()
    {
        // This setting is described as valid only with exactly one lower value. Neither this
        // getter nor setUpperColor checks the size of the lower value list.
        return this._upperColor;
    } // -- java.lang.String getUpperColor()

    /**
     * Returns the value of field 'upperOpaquenessPercentage'. The
     * field 'upperOpaquenessPercentage' has the following
     * description: Default is zero (i.e. no transparency). A value
     * of 100
     * indicates full transparency.
     * 
     * @return the value of field 'UpperOpaquenessPercentage'.
     */
    public int getUpperOpaquenessPercentage()
    {
        // This returns 0 when never set; use hasUpperOpaquenessPercentage to tell.
        return this._upperOpaquenessPercentage;
    } // -- int getUpperOpaquenessPercentage()

    /**
     * Returns the value of field 'upperSymbolSize'. The field
     * 'upperSymbolSize' has the following description: The
     * upperSymbolSize element can only be filled if there is
     * only one lower value. Then the symbol sizes are interpolated
     * between this upper and lower value.
     * 
     * @return the value of field 'UpperSymbolSize'.
     */
    public int getUpperSymbolSize()
    {
        // This returns 0 when never set. The one-lower-value rule for it is not checked in this
        // class.
        return this._upperSymbolSize;
    } // -- int getUpperSymbolSize()

    /**
     * Method hasLowerOpaquenessPercentage.
     * 
     * @return true if at least one LowerOpaquenessPercentage has
     *         been added
     */
    public boolean hasLowerOpaquenessPercentage()
    {
        return this._has_lowerOpaquenessPercentage;
    } // -- boolean hasLowerOpaquenessPercentage()

    /**
     * Method hasLowerSymbolSize.
     * 
     * @return true if at least one LowerSymbolSize has been added
     */
    public boolean hasLowerSymbolSize()
    {
        return this._has_lowerSymbolSize;
    } // -- boolean hasLowerSymbolSize()

    /**
     * Method hasUpperOpaquenessPercentage.
     * 
     * @return true if at least one UpperOpaquenessPercentage has
     *         been added
     */
    public boolean hasUpperOpaquenessPercentage()
    {
        return this._has_upperOpaquenessPercentage;
    } // -- boolean hasUpperOpaquenessPercentage()

    /**
     * Method hasUpperSymbolSize.
     * 
     * @return true if at least one UpperSymbolSize has been added
     */
    public boolean hasUpperSymbolSize()
    {
        return this._has_upperSymbolSize;
    } // -- boolean hasUpperSymbolSize()

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try
        {
            // The ValidationException is swallowed below, so the caller only gets false.
            this.validate();
        } catch (final org.exolab.castor.xml.ValidationException vex)
        {
            return false;
        }
        return true;
    } // -- boolean isValid()

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } // -- void marshal(java.io.Writer)

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } // -- void marshal(org.xml.sax.ContentHandler)

    /**
     * 
     * 
     * @param vLowerValue
     */
    public boolean removeLowerValue(final float vLowerValue)
    {
        // Removal boxes the float and compares with Float.equals, which compares bit patterns. NaN
        // therefore matches NaN, but 0.0f does not match -0.0f: after addLowerValue(-0f),
        // removeLowerValue(0f) returns false. Only the first match is removed.
        final boolean removed = _lowerValueList.remove(new Float(vLowerValue));
        return removed;
    } // -- boolean removeLowerValue(float)

    /**
     * Sets the value of field 'lowerColor'.
     * 
     * @param lowerColor
     *            the value of field 'lowerColor'.
     */
    public void setLowerColor(final java.lang.String lowerColor)
    {
        this._lowerColor = lowerColor;
    } // -- void setLowerColor(java.lang.String)

    /**
     * Sets the value of field 'lowerOpaquenessPercentage'. The
     * field 'lowerOpaquenessPercentage' has the following
     * description: Default is zero (i.e. no transparency). A value
     * of 100
     * indicates full transparency.
     * 
     * @param lowerOpaquenessPercentage
     *            the value of field 'lowerOpaquenessPercentage'.
     */
    public void setLowerOpaquenessPercentage(final int lowerOpaquenessPercentage)
    {
        // Nothing here keeps the percentage within 0..100. The flag is set together with the
        // value.
        this._lowerOpaquenessPercentage = lowerOpaquenessPercentage;
        this._has_lowerOpaquenessPercentage = true;
    } // -- void setLowerOpaquenessPercentage(int)

    /**
     * Sets the value of field 'lowerSymbolSize'. The field 'lowerSymbolSize' has the following description: Value of
     * this field is only needed if rectangles must be
     * drawn. In case of points (empty grid cells) the symbols sizes
     * are defined in the map stack
     * 
     * @param lowerSymbolSize
     *            the value of field 'lowerSymbolSize'.
     */
    public void setLowerSymbolSize(final int lowerSymbolSize)
    {
        // Negative sizes are stored as given. The flag is set together with the value.
        this._lowerSymbolSize = lowerSymbolSize;
        this._has_lowerSymbolSize = true;
    } // -- void setLowerSymbolSize(int)

    /**
     * 
     * 
     * @param index
     * @param vLowerValue
     */
    public void setLowerValue(final int index, final float vLowerValue)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > this._lowerValueList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        // The new value is boxed again, replacing the Float object at that position.
        this._lowerValueList.set(index, new Float(vLowerValue));
    } // -- void setLowerValue(int, float)

    /**
     * 
     * 
     * @param vLowerValueArray
     */
    public void setLowerValue(final float[] vLowerValueArray)
    {
        // -- copy array
        _lowerValueList.clear();

        // The list is cleared before the loop, so a null array leaves the list empty and then
        // throws NullPointerException. Values keep the array's order.
        for (int i = 0; i < vLowerValueArray.length; i++)
        {
            this._lowerValueList.add(new Float(vLowerValueArray[i]));
        }
    } // -- void setLowerValue(float[])

    /**
     * Sets the value of field 'upperColor'. The field
     * 'upperColor' has the following description: The upperColor
     * element can only be filled if there is only
     * one lower value. Then the color of the resulting class is an
     * interpolation between the lower and upper color.
     * 
     * @param upperColor
     *            the value of field 'upperColor'.
     */
    public void setUpperColor(final java.lang.String upperColor)
    {
        this._upperColor = upperColor;
    } // -- void setUpperColor(java.lang.String)

    /**
     * Sets the value of field 'upperOpaquenessPercentage'. The
     * field 'upperOpaquenessPercentage' has the following
     * description: Default is zero (i.e. no transparency). A value
     * of 100
     * indicates full transparency.
     * 
     * @param upperOpaquenessPercentage
     *            the value of field 'upperOpaquenessPercentage'.
     */
    public void setUpperOpaquenessPercentage(final int upperOpaquenessPercentage)
    {
        // Nothing here keeps the percentage within 0..100. The flag is set together with the
        // value.
        this._upperOpaquenessPercentage = upperOpaquenessPercentage;
        this._has_upperOpaquenessPercentage = true;
    } // -- void setUpperOpaquenessPercentage(int)

    /**
     * Sets the value of field 'upperSymbolSize'. The field 'upperSymbolSize' has the following description: The
     * upperSymbolSize element can only be filled if there is
     * only one lower value. Then the symbol sizes are interpolated
     * between this upper and lower value.
     * 
     * @param upperSymbolSize
     *            the value of field 'upperSymbolSize'.
     */
    public void setUpperSymbolSize(final int upperSymbolSize)
    {
        // The value is accepted whatever the number of lower values. The flag is set together with
        // the value.
        this._upperSymbolSize = upperSymbolSize;
        this._has_upperSymbolSize = true;
    } // -- void setUpperSymbolSize(int)

    /**
     * Method unmarshalClassBreaksGroupChoiceSequence.
     * 
     * @param reader
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.ClassBreaksGroupChoiceSequence
     */
    public static nl.ixvodex.fews.castor.ClassBreaksGroupChoiceSequence unmarshalClassBreaksGroupChoiceSequence(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // Unmarshaller.unmarshal returns Object, so the result is cast to this type.
        return (nl.ixvodex.fews.castor.ClassBreaksGroupChoiceSequence) org.exolab.castor.xml.Unmarshaller
                .unmarshal(nl.ixvodex.fews.castor.ClassBreaksGroupChoiceSequence.class, reader);
    } // -- nl.ixvodex.fews.castor.ClassBreaksGroupChoiceSequence unmarshalClassBreaksGroupChoiceSequence(java.io.Reader)

    /**
     * 
     * 
     * @exception org.exolab.castor.xml.ValidationException
     *                if this object is an invalid instance
     *                according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is made on each call and checks this object against its descriptor.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } // -- void validate()

}
