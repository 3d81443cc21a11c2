package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound settings for one tab: a name, a description, a choice object, a column variable, an
 * aggregation time step, a tooltip text and an optional boolean flag.
 */
public class Tab1ComplexType implements java.io.Serializable {
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _tabName;

    private Tab1ComplexTypeChoice _tab1ComplexTypeChoice;

    private java.lang.String _columnVariable;

    private TimeStepComplexType _aggregationTimeStep;

    /**
     * A primitive boolean cannot be null, so whether the value was given is kept in
     * _has_displayThresholdName. The value itself defaults to false.
     */
    private boolean _displayThresholdName;

    /**
     * keeps track of state for field: _displayThresholdName
     */
    private boolean _has_displayThresholdName;

    private java.lang.String _columnHeaderToolTipText;


      //----------------/
     //- Constructors -/
    //----------------/

    public Tab1ComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteDisplayThresholdName.
     */
    public void deleteDisplayThresholdName()
    {
        // Clears only the presence flag and leaves the stored value alone.
        // getDisplayThresholdName() keeps returning the last value set, so check
        // hasDisplayThresholdName() first.
        this._has_displayThresholdName= false;
    }

    /**
     * 
     * 
     * @return the value of field 'AggregationTimeStep'.
     */
    public TimeStepComplexType getAggregationTimeStep()
    {
        return this._aggregationTimeStep;
    }

    /**
     * 
     * 
     * @return the value of field 'ColumnHeaderToolTipText'.
     */
    public java.lang.String getColumnHeaderToolTipText()
    {
        return this._columnHeaderToolTipText;
    }

    /**
     * 
     * 
     * @return the value of field 'ColumnVariable'.
     */
    public java.lang.String getColumnVariable()
    {
        return this._columnVariable;
    }

    /**
     * 
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription()
    {
        return this._description;
    }

    /**
     * 
     * 
     * @return the value of field 'DisplayThresholdName'.
     */
    public boolean getDisplayThresholdName()
    {
        // Returns false both when false was set and when nothing was ever set.
        // hasDisplayThresholdName() tells the two apart.
        return this._displayThresholdName;
    }

    /**
     * 
     * 
     * @return the value of field 'Tab1ComplexTypeChoice'.
     */
    public Tab1ComplexTypeChoice getTab1ComplexTypeChoice()
    {
        return this._tab1ComplexTypeChoice;
    }

    /**
     * 
     * 
     * @return the value of field 'TabName'.
     */
    public java.lang.String getTabName()
    {
        return this._tabName;
    }

    /**
     * Method hasDisplayThresholdName.
     * 
     * @return true if DisplayThresholdName has been set
     */
    public boolean hasDisplayThresholdName()
    {
        return this._has_displayThresholdName;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // A ValidationException becomes a plain false here, and its message is lost.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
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
        Marshaller.marshal(this, out);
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
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'AggregationTimeStep'.
     * 
     * @param aggregationTimeStep the value of field
     * 'AggregationTimeStep'.
     */
    public void setAggregationTimeStep(final TimeStepComplexType aggregationTimeStep)
    {
        this._aggregationTimeStep = aggregationTimeStep;
    }

    /**
     * Sets the value of field 'ColumnHeaderToolTipText'.
     * 
     * @param columnHeaderToolTipText the value of field
     * 'ColumnHeaderToolTipText'.
     */
    public void setColumnHeaderToolTipText(final java.lang.String columnHeaderToolTipText)
    {
        this._columnHeaderToolTipText = columnHeaderToolTipText;
    }

    /**
     * Sets the value of field 'ColumnVariable'.
     * 
     * @param columnVariable the value of field 'ColumnVariable'.
     */
    public void setColumnVariable(final java.lang.String columnVariable)
    {
        this._columnVariable = columnVariable;
    }

    /**
     * Sets the value of field 'Description'.
     * 
     * @param description the value of field 'Description'.
     */
    public void setDescription(final java.lang.String description)
    {
        this._description = description;
    }

    /**
     * Sets the value of field 'DisplayThresholdName'.
     * 
     * @param displayThresholdName the value of field
     * 'DisplayThresholdName'.
     */
    public void setDisplayThresholdName(final boolean displayThresholdName)
    {
        this._displayThresholdName = displayThresholdName;
        // Always marks the value as present, including when it is false.
        this._has_displayThresholdName = true;
    }

    /**
     * Sets the value of field 'Tab1ComplexTypeChoice'.
     * 
     * @param tab1ComplexTypeChoice the value of field
     * 'Tab1ComplexTypeChoice'.
     */
    public void setTab1ComplexTypeChoice(final Tab1ComplexTypeChoice tab1ComplexTypeChoice)
    {
        // Stored by reference, so later changes to the passed object show through this one.
        this._tab1ComplexTypeChoice = tab1ComplexTypeChoice;
    }

    /**
     * Sets the value of field 'TabName'.
     * 
     * @param tabName the value of field 'TabName'.
     */
    public void setTabName(final java.lang.String tabName)
    {
        this._tabName = tabName;
    }

    /**
     * Method unmarshalTab1ComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.Tab1ComplexType
     */
    public static nl.ixvodex.fews.castor.Tab1ComplexType unmarshalTab1ComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor's unmarshal returns Object, so the cast to Tab1ComplexType is needed.
        return (nl.ixvodex.fews.castor.Tab1ComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.Tab1ComplexType.class, reader);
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
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
