package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Holds a boolean content value plus an optional allowAdjust flag. Each primitive has a has-flag
 * because a primitive cannot be null.
 */
public class BooleanData implements Serializable {

    //--------------------------/
      //- Class/Member Variables -/
      //--------------------------/

    private boolean _content;

    /**
     * keeps track of state for field: _content
     */
    private boolean _has_content;

    /**
     * allowAdjust reads false until it is set. hasAllowAdjust tells an explicit false apart from
     * an unset one.
     */
    private boolean _allowAdjust = false;

    /**
     * keeps track of state for field: _allowAdjust
     */
    private boolean _has_allowAdjust;

      //----------------/
      //- Constructors -/
      //----------------/

    public BooleanData() {
        super();
    }

      //-----------/
      //- Methods -/
      //-----------/

    /**
     * Method deleteAllowAdjust.
     */
    public void deleteAllowAdjust()
    {
        // Only the has-flag is cleared. The stored value is kept, so getAllowAdjust still returns
        // the last value set.
        this._has_allowAdjust= false;
    }

    /**
     * Method deleteContent.
     */
    public void deleteContent()
    {
        // As with deleteAllowAdjust, getContent keeps returning the last value and only hasContent
        // becomes false.
        this._has_content= false;
    }

    /**
     * Returns the value of field 'allowAdjust'.
     * 
     * @return the value of field 'AllowAdjust'.
     */
    public boolean getAllowAdjust()
    {
        return this._allowAdjust;
    }

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'Content'.
     */
    public boolean getContent()
    {
        // Returns false when content was never set; check hasContent to tell the two cases apart.
        return this._content;
    }

    /**
     * Method hasAllowAdjust.
     * 
     * @return true if AllowAdjust has been set
     */
    public boolean hasAllowAdjust()
    {
        return this._has_allowAdjust;
    }

    /**
     * Method hasContent.
     * 
     * @return true if Content has been set
     */
    public boolean hasContent()
    {
        return this._has_content;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'allowAdjust'.
     * 
     * @param AllowAdjust the value of field 'allowAdjust'.
     */
    public void setAllowAdjust(boolean AllowAdjust)
    {
        this._allowAdjust = AllowAdjust;
        // Setting any value, including false, marks the field as present.
        this._has_allowAdjust = true;
    }

    /**
     * Sets the value of field 'content'.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(boolean content)
    {
        this._content = content;
        this._has_content = true;
    }

    /**
     * Method unmarshalBooleanData.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.pi.BooleanData
     */
    public static nl.ixvodex.fews.castor.pi.BooleanData unmarshalBooleanData(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.pi.BooleanData) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.BooleanData.class, reader);
    }

    /**
     * Method validate.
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
