package nl.ixvodex.fews.castor;

/**
 * Class SliceVerticalFluxComplexTypeChoice.
 */
public class SliceVerticalFluxComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesSetComplexType> _netVertFluxFieldTimeSeriesSetList;

    private nl.ixvodex.fews.castor.SliceVerticalFluxComplexTypeChoiceSequence _sliceVerticalFluxComplexTypeChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceVerticalFluxComplexTypeChoice() {
        super();
        this._netVertFluxFieldTimeSeriesSetList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesSetComplexType>();
    } //-- nl.ixvodex.fews.castor.SliceVerticalFluxComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addNetVertFluxFieldTimeSeriesSet.
     * 
     * @param vNetVertFluxFieldTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addNetVertFluxFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vNetVertFluxFieldTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        this._netVertFluxFieldTimeSeriesSetList.add(vNetVertFluxFieldTimeSeriesSet);
    }

    /**
     * Method getNetVertFluxFieldTimeSeriesSet.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getNetVertFluxFieldTimeSeriesSet(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[0];
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) this._netVertFluxFieldTimeSeriesSetList.toArray(array);
    }

    /**
     * Returns the value of field 'sliceVerticalFluxComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'SliceVerticalFluxComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.SliceVerticalFluxComplexTypeChoiceSequence getSliceVerticalFluxComplexTypeChoiceSequence(
    ) {
        return this._sliceVerticalFluxComplexTypeChoiceSequence;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'sliceVerticalFluxComplexTypeChoiceSequence'.
     * 
     * @param sliceVerticalFluxComplexTypeChoiceSequence the value of field 'sliceVerticalFluxComplexTypeChoiceSequence'.
     */
    public void setSliceVerticalFluxComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.SliceVerticalFluxComplexTypeChoiceSequence sliceVerticalFluxComplexTypeChoiceSequence) {
        this._sliceVerticalFluxComplexTypeChoiceSequence = sliceVerticalFluxComplexTypeChoiceSequence;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
