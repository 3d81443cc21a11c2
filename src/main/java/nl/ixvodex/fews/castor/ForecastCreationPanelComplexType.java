package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound data object for a forecast creation panel. It holds two string ids, a
 * forecastCreationTable and an ordered list of choice wrappers.
 */
public class ForecastCreationPanelComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _forecastLocationsVariableId;

    private java.lang.String _subLocationsTableId;

    /**
     * Raw ArrayList meant to hold only ForecastCreationPanelComplexTypeChoice. Each wrapper
     * carries one choice item, and the list keeps insertion order.
     */
    private java.util.ArrayList _forecastCreationPanelComplexTypeChoiceList;

    private ForecastCreationTableComplexType _forecastCreationTable;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastCreationPanelComplexType() {
        super();
        // Created eagerly, so the list is never null and a new panel has 0 choices.
        _forecastCreationPanelComplexTypeChoiceList = new ArrayList<ForecastCreationPanelComplexTypeChoice>();
    } //-- nl.ixvodex.fews.castor.ForecastCreationPanelComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addForecastCreationPanelComplexTypeChoice.
     * 
     * @param vForecastCreationPanelComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addForecastCreationPanelComplexTypeChoice(
            final ForecastCreationPanelComplexTypeChoice vForecastCreationPanelComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. ArrayList accepts null and the same wrapper more than once.
        _forecastCreationPanelComplexTypeChoiceList.add(vForecastCreationPanelComplexTypeChoice);
    } //-- void addForecastCreationPanelComplexTypeChoice(ForecastCreationPanelComplexTypeChoice) 

    /**
     * Method addForecastCreationPanelComplexTypeChoice.
     * 
     * @param index
     * @param vForecastCreationPanelComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addForecastCreationPanelComplexTypeChoice(
            final int index,
            final ForecastCreationPanelComplexTypeChoice vForecastCreationPanelComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the element now at index and shifts later ones right. ArrayList throws
        // IndexOutOfBoundsException for index below 0 or above the size.
        _forecastCreationPanelComplexTypeChoiceList.add(index, vForecastCreationPanelComplexTypeChoice);
    } //-- void addForecastCreationPanelComplexTypeChoice(int, ForecastCreationPanelComplexTypeChoice) 

    /**
     * Method clearForecastCreationPanelComplexTypeChoice.
     */
    public void clearForecastCreationPanelComplexTypeChoice(
    ) {
        _forecastCreationPanelComplexTypeChoiceList.clear();
    } //-- void clearForecastCreationPanelComplexTypeChoice() 

    /**
     * Method enumerateForecastCreationPanelComplexTypeChoice.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateForecastCreationPanelComplexTypeChoice(
    ) {
        // Wraps the live iterator. Changing the list while enumerating makes ArrayList's iterator
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_forecastCreationPanelComplexTypeChoiceList.iterator());
    } //-- java.util.Enumeration enumerateForecastCreationPanelComplexTypeChoice() 

    /**
     * Method getForecastCreationPanelComplexTypeChoice.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the ForecastCreationPanelComplexTypeChoice at the given index
     */
    public ForecastCreationPanelComplexTypeChoice getForecastCreationPanelComplexTypeChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _forecastCreationPanelComplexTypeChoiceList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (ForecastCreationPanelComplexTypeChoice) _forecastCreationPanelComplexTypeChoiceList.get(index);
    } //-- ForecastCreationPanelComplexTypeChoice getForecastCreationPanelComplexTypeChoice(int) 

    /**
     * Method getForecastCreationPanelComplexTypeChoice.Returns
     * the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public ForecastCreationPanelComplexTypeChoice[] getForecastCreationPanelComplexTypeChoice(
    ) {
        // A zero-length array lets toArray size the result itself. An empty list yields an empty
        // array, not null.
        ForecastCreationPanelComplexTypeChoice[] array = new ForecastCreationPanelComplexTypeChoice[0];
        // The returned array is a new array, so editing it does not change the panel. The wrappers
        // inside are shared.
        return (ForecastCreationPanelComplexTypeChoice[]) this._forecastCreationPanelComplexTypeChoiceList.toArray(array);
    } //-- ForecastCreationPanelComplexTypeChoice[] getForecastCreationPanelComplexTypeChoice() 

    /**
     * Method getForecastCreationPanelComplexTypeChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getForecastCreationPanelComplexTypeChoiceCount(
    ) {
        // 0 for a new panel, since the list is created empty.
        return this._forecastCreationPanelComplexTypeChoiceList.size();
    } //-- int getForecastCreationPanelComplexTypeChoiceCount() 

    /**
     * Returns the value of field 'forecastCreationTable'.
     * 
     * @return the value of field 'ForecastCreationTable'.
     */
    public ForecastCreationTableComplexType getForecastCreationTable(
    ) {
        return this._forecastCreationTable;
    } //-- ForecastCreationTableComplexType getForecastCreationTable() 

    /**
     * Returns the value of field 'forecastLocationsVariableId'.
     * 
     * @return the value of field 'ForecastLocationsVariableId'.
     */
    public java.lang.String getForecastLocationsVariableId(
    ) {
        return this._forecastLocationsVariableId;
    } //-- java.lang.String getForecastLocationsVariableId() 

    /**
     * Returns the value of field 'subLocationsTableId'.
     * 
     * @return the value of field 'SubLocationsTableId'.
     */
    public java.lang.String getSubLocationsTableId(
    ) {
        return this._subLocationsTableId;
    } //-- java.lang.String getSubLocationsTableId() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // A failed validation becomes false and the exception detail is lost. Use validate to
            // see the reason.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this panel as XML to out using its class descriptor. The choice list is
        // written in list order.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeForecastCreationPanelComplexTypeChoice.
     * 
     * @param vForecastCreationPanelComplexTypeChoice
     * @return true if the object was removed from the collection.
     */
    public boolean removeForecastCreationPanelComplexTypeChoice(
            final ForecastCreationPanelComplexTypeChoice vForecastCreationPanelComplexTypeChoice) {
        // Removes only the first wrapper equal to the argument, returning false if none matches.
        boolean removed = _forecastCreationPanelComplexTypeChoiceList.remove(vForecastCreationPanelComplexTypeChoice);
        return removed;
    } //-- boolean removeForecastCreationPanelComplexTypeChoice(ForecastCreationPanelComplexTypeChoice) 

    /**
     * Method setForecastCreationPanelComplexTypeChoice.
     * 
     * @param index
     * @param vForecastCreationPanelComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setForecastCreationPanelComplexTypeChoice(
            final int index,
            final ForecastCreationPanelComplexTypeChoice vForecastCreationPanelComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _forecastCreationPanelComplexTypeChoiceList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the list size does not change.
        _forecastCreationPanelComplexTypeChoiceList.set(index, vForecastCreationPanelComplexTypeChoice);
    } //-- void setForecastCreationPanelComplexTypeChoice(int, ForecastCreationPanelComplexTypeChoice) 

    /**
     * Method setForecastCreationPanelComplexTypeChoice.
     * 
     * @param forecastCreationPanelComplexTypeChoiceArray
     */
    public void setForecastCreationPanelComplexTypeChoice(
            final ForecastCreationPanelComplexTypeChoice[] forecastCreationPanelComplexTypeChoiceArray) {
        //-- copy array
        _forecastCreationPanelComplexTypeChoiceList.clear();

        // The clear above makes this a full replacement. A null array throws NullPointerException
        // after the clear, leaving the list empty.
        for (int i = 0; i < forecastCreationPanelComplexTypeChoiceArray.length; i++) {
                this._forecastCreationPanelComplexTypeChoiceList.add(forecastCreationPanelComplexTypeChoiceArray[i]);
        }
    } //-- void setForecastCreationPanelComplexTypeChoice(ForecastCreationPanelComplexTypeChoice[]) 

    /**
     * Sets the value of field 'forecastCreationTable'.
     * 
     * @param forecastCreationTable the value of field
     * 'forecastCreationTable'.
     */
    public void setForecastCreationTable(
            final ForecastCreationTableComplexType forecastCreationTable) {
        this._forecastCreationTable = forecastCreationTable;
    } //-- void setForecastCreationTable(ForecastCreationTableComplexType) 

    /**
     * Sets the value of field 'forecastLocationsVariableId'.
     * 
     * @param forecastLocationsVariableId the value of field
     * 'forecastLocationsVariableId'.
     */
    public void setForecastLocationsVariableId(
            final java.lang.String forecastLocationsVariableId) {
        this._forecastLocationsVariableId = forecastLocationsVariableId;
    } //-- void setForecastLocationsVariableId(java.lang.String) 

    /**
     * Sets the value of field 'subLocationsTableId'.
     * 
     * @param subLocationsTableId the value of field
     * 'subLocationsTableId'.
     */
    public void setSubLocationsTableId(
            final java.lang.String subLocationsTableId) {
        this._subLocationsTableId = subLocationsTableId;
    } //-- void setSubLocationsTableId(java.lang.String) 

    /**
     * Method unmarshalForecastCreationPanelComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ForecastCreationPanelComplexType
     */
    public static nl.ixvodex.fews.castor.ForecastCreationPanelComplexType unmarshalForecastCreationPanelComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor reads one ForecastCreationPanelComplexType from reader. The cast holds because
        // the class is passed to unmarshal.
        return (nl.ixvodex.fews.castor.ForecastCreationPanelComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ForecastCreationPanelComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ForecastCreationPanelComplexType unmarshalForecastCreationPanelComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call. It checks this object against its Castor
        // descriptor rules.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
