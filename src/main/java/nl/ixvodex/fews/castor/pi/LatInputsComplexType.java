package nl.ixvodex.fews.castor.pi;

import java.util.ArrayList;

/**
 * Class LatInputsComplexType.
 */
public class LatInputsComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Version number. As long as there is no consensus on a new
     * version, the actual default version is 1.2.
     */
    private java.lang.String _version = "1.2";

    /**
     * The geographic datum system. Predefined values are:
     * EUROPEAN_DATUM_50 and LOCAL. Note that the Dutch Amersfoort
     * system is referred to as LOCAL. The default is LOCAL.
     */
    private java.lang.String _geoDatum = "LOCAL";

    /**
     * List of input nodes
     */
    private java.util.ArrayList _inputList;


      //----------------/
     //- Constructors -/
    //----------------/

    public LatInputsComplexType() {
        super();
        // The field initializers already hold these defaults and the setters assign the same
        // values. A new object therefore reports version "1.2" and datum "LOCAL".
        setVersion("1.2");
        setGeoDatum("LOCAL");
        // Created here so that counts start at zero and the array getter never meets a null list.
        this._inputList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addInput
     * 
     * @param vInput
     */
    public void addInput(final nl.ixvodex.fews.castor.pi.LatInputComplexType vInput) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Nulls and duplicates are accepted by the raw list.
        this._inputList.add(vInput);
    }

    /**
     * Method addInput
     * 
     * @param index
     * @param vInput
     */
    public void addInput(final int index, final nl.ixvodex.fews.castor.pi.LatInputComplexType vInput) throws java.lang.IndexOutOfBoundsException {
        // ArrayList.add rejects an index below 0 or above the size. An index equal to the size
        // appends.
        this._inputList.add(index, vInput);
    }

    /**
     * Method clearInput
     */
    public void clearInput() {
        this._inputList.clear();
    }

    /**
     * Method enumerateInput
     */
    public java.util.Enumeration enumerateInput() {
        // The enumeration walks the live list. Changing the list meanwhile makes the iterator
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._inputList.iterator());
    }

    /**
     * Returns the value of field 'geoDatum'. The field 'geoDatum'
     * has the following description: The geographic datum system.
     * Predefined values are: EUROPEAN_DATUM_50 and LOCAL. Note
     * that the Dutch Amersfoort system is referred to as LOCAL.
     * The default is LOCAL.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public java.lang.String getGeoDatum() {
        return this._geoDatum;
    }

    /**
     * Method getInput
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.pi.LatInputComplexType getInput(final int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._inputList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Any index outside 0 to size-1 ends in IndexOutOfBoundsException, either from the check
        // above or from ArrayList.get.
        return (nl.ixvodex.fews.castor.pi.LatInputComplexType) _inputList.get(index);
    }

    /**
     * Method getInput
     */
    public nl.ixvodex.fews.castor.pi.LatInputComplexType[] getInput() {
        // A new array per call. Changing it leaves the list untouched, but the inputs are shared.
        int size = this._inputList.size();
        nl.ixvodex.fews.castor.pi.LatInputComplexType[] mArray = new nl.ixvodex.fews.castor.pi.LatInputComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.pi.LatInputComplexType) this._inputList.get(index);
        }
        return mArray;
    }

    /**
     * Method getInputCount
     */
    public int getInputCount() {
        return this._inputList.size();
    }

    /**
     * Returns the value of field 'version'. The field 'version'
     * has the following description: Version number. As long as
     * there is no consensus on a new version, the actual default
     * version is 1.2.
     * 
     * @return the value of field 'Version'.
     */
    public java.lang.String getVersion() {
        return this._version;
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            // Any ValidationException becomes false with its message dropped; call validate for
            // the reason.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor resolves the descriptor from the runtime class and may reject invalid content
        // before writing.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeInput
     * 
     * @param vInput
     */
    public boolean removeInput(final nl.ixvodex.fews.castor.pi.LatInputComplexType vInput) {
        // Removes only the first entry equal to the argument. false means none matched.
        boolean removed = _inputList.remove(vInput);
        return removed;
    }

    /**
     * Sets the value of field 'geoDatum'. The field 'geoDatum' has
     * the following description: The geographic datum system.
     * Predefined values are: EUROPEAN_DATUM_50 and LOCAL. Note
     * that the Dutch Amersfoort system is referred to as LOCAL.
     * The default is LOCAL.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(final java.lang.String geoDatum) {
        // Any string is stored; nothing here restricts it to the predefined datum names.
        this._geoDatum = geoDatum;
    }

    /**
     * Method setInput
     * 
     * @param index
     * @param vInput
     */
    public void setInput(final int index, final nl.ixvodex.fews.castor.pi.LatInputComplexType vInput) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._inputList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place. An index outside 0 to size-1 throws IndexOutOfBoundsException, here
        // or from ArrayList.set.
        this._inputList.set(index, vInput);
    }

    /**
     * Method setInput
     * 
     * @param inputArray
     */
    public void setInput(nl.ixvodex.fews.castor.pi.LatInputComplexType[] inputArray) {
        //-- copy array
        _inputList.clear();

        // The list is cleared before the array is read, so a null array leaves it empty when the
        // NullPointerException is thrown.
        for (int i = 0; i < inputArray.length; i++) {
            this._inputList.add(inputArray[i]);
        }
    }

    /**
     * Sets the value of field 'version'. The field 'version' has
     * the following description: Version number. As long as there
     * is no consensus on a new version, the actual default version
     * is 1.2.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(final java.lang.String version) {
        this._version = version;
    }

    /**
     * Method unmarshalLatInputsComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.pi.LatInputsComplexType unmarshalLatInputsComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the unmarshaller is asked for this exact class.
        return (nl.ixvodex.fews.castor.pi.LatInputsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.LatInputsComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
