package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Bound to the intData element: an integer as element text, plus minVal, maxVal, stepSize and
 * allowAdjust attributes. Each primitive has a _has_ flag because an int or boolean cannot be
 * null, so 0 or false alone would not show whether a value was set.
 */
public class IntData implements java.io.Serializable {
    /**
     * Field _content
     */
    private int _content;

    /**
     * keeps track of state for field: _content
     */
    private boolean _has_content;


      //----------------/
     //- Constructors -/
    //----------------/

    public IntData() {
        super();
    }


    /**
     * Field _allowAdjust
     */
    private boolean _allowAdjust = false;

    /**
     * keeps track of state for field: _allowAdjust
     */
    private boolean _has_allowAdjust;

    /**
     * Field _stepSize
     */
    private int _stepSize;

    /**
     * keeps track of state for field: _stepSize
     */
    private boolean _has_stepSize;

    /**
     * Field _maxVal
     */
    private int _maxVal;

    /**
     * keeps track of state for field: _maxVal
     */
    private boolean _has_maxVal;

    /**
     * Field _minVal
     */
    private int _minVal;

    /**
     * keeps track of state for field: _minVal
     */
    private boolean _has_minVal;

      //-----------/
     //- Methods -/
    //-----------/

    public void deleteAllowAdjust()
    {
        // Only the flag is cleared. _allowAdjust keeps its last value, so getAllowAdjust may still
        // return true after this call.
        this._has_allowAdjust= false;
    } //-- void deleteAllowAdjust() 

    /**
     * clears the PCDATA for the element
     * 
     */
    public void deleteContent()
    {
        // Only the flag is cleared, so getContent still returns the old number.
        this._has_content= false;
    } //-- void deleteContent() 

    public void deleteStepSize()
    {
        this._has_stepSize= false;
    } //-- void deleteStepSize() 

    /**
     * Returns the value of field 'allowAdjust'.
     * 
     * @return the value of field 'allowAdjust'.
     */
    public boolean getAllowAdjust()
    {
        // Returns false when never set, which is the field default. Use hasAllowAdjust to tell
        // unset from an explicit false.
        return this._allowAdjust;
    } //-- boolean getAllowAdjust() 

    /**
     * Method getContent.Returns the text data.
     * 
     * @return value of the PCDATA field
     */
    public int getContent()
    {
        // Returns 0 when no content was set. hasContent tells that apart from an explicit 0.
        return _content;
    } //-- int getContent() 

    /**
     * Returns the value of field 'maxVal'.
     * 
     * @return the value of field 'maxVal'.
     */
    public int getMaxVal()
    {
        return this._maxVal;
    } //-- int getMaxVal() 

    /**
     * Returns the value of field 'minVal'.
     * 
     * @return the value of field 'minVal'.
     */
    public int getMinVal()
    {
        return this._minVal;
    } //-- int getMinVal() 

    /**
     * Returns the value of field 'stepSize'.
     * 
     * @return the value of field 'stepSize'.
     */
    public int getStepSize()
    {
        return this._stepSize;
    } //-- int getStepSize() 

    /**
     * Method hasAllowAdjust
     * 
     * 
     * 
     * @return true if at least one AllowAdjust has been added
     */
    public boolean hasAllowAdjust()
    {
        return this._has_allowAdjust;
    } //-- boolean hasAllowAdjust() 

    /**
     * Method hasContent.Checks for the existence of the PCDATA
     * field
     * 
     * @return true if the PCDATA has been set
     */
    public boolean hasContent()
    {
        return this._has_content;
    } //-- boolean hasContent() 

    /**
     * Method hasMaxVal
     * 
     * 
     * 
     * @return true if at least one MaxVal has been added
     */
    public boolean hasMaxVal()
    {
        return this._has_maxVal;
    } //-- boolean hasMaxVal() 

    /**
     * Method hasMinVal
     * 
     * 
     * 
     * @return true if at least one MinVal has been added
     */
    public boolean hasMinVal()
    {
        return this._has_minVal;
    } //-- boolean hasMinVal() 

    /**
     * Method hasStepSize
     * 
     * 
     * 
     * @return true if at least one StepSize has been added
     */
    public boolean hasStepSize()
    {
        return this._has_stepSize;
    } //-- boolean hasStepSize() 

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid()
    {
        try {
            // Only a ValidationException becomes false. Other exceptions from validate propagate.
            this.validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'allowAdjust'.
     * 
     * @param allowAdjust the value of field 'allowAdjust'.
     */
    public void setAllowAdjust(boolean allowAdjust)
    {
        // Every setter raises the matching has-flag, even for 0 or false.
        this._allowAdjust = allowAdjust;
        this._has_allowAdjust = true;
    } //-- void setAllowAdjust(boolean) 

    /**
     * Sets the text data.
     * 
     * @param content the new value of the PCDATA field
     */
    public void setContent(int content)
    {
        this._content = content;
        this._has_content = true;
    } //-- void setContent(int) 

    /**
     * Sets the value of field 'maxVal'.
     * 
     * @param maxVal the value of field 'maxVal'.
     */
    public void setMaxVal(int maxVal)
    {
        // minVal and maxVal have no delete method, so once set their flags stay true.
        this._maxVal = maxVal;
        this._has_maxVal = true;
    } //-- void setMaxVal(int) 

    /**
     * Sets the value of field 'minVal'.
     * 
     * @param minVal the value of field 'minVal'.
     */
    public void setMinVal(int minVal)
    {
        this._minVal = minVal;
        this._has_minVal = true;
    } //-- void setMinVal(int) 

    /**
     * Sets the value of field 'stepSize'.
     * 
     * @param stepSize the value of field 'stepSize'.
     */
    public void setStepSize(int stepSize)
    {
        this._stepSize = stepSize;
        this._has_stepSize = true;
    } //-- void setStepSize(int) 

    /**
     * Method unmarshal
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.IntData
     */
    public static nl.ixvodex.fews.castor.IntData unmarshalIntData(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because IntData.class is passed to the Unmarshaller.
        return (nl.ixvodex.fews.castor.IntData) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.IntData.class, reader);
    } //-- nl.ixvodex.fews.castor.IntData unmarshalIntData(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is created on each call. It checks the rules in IntDataDescriptor, which
        // include minVal and maxVal being set.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
