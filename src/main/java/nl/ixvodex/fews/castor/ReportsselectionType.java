/*
 * Holds one boolean flag, includeselection, with a getter and setter, and reaches XML through
 * Castor's static Marshaller and Validator. Both of those find the mapping rules for this class at
 * run time, in the matching ReportsselectionTypeDescriptor. The marshal overloads differ only in
 * where the output goes. isValid is a boolean wrapper around validate.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ReportsselectionType.
 * 
 * Base type of the report selections (CurrentreportsselectionType): validation and marshalling,
 * which the subtypes override.
 */
public class ReportsselectionType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportsselectionType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    private boolean _includeselection;

    public boolean getIncludeselection() {
        return this._includeselection;
    }

    public void setIncludeselection(final boolean includeselection) {
        this._includeselection = includeselection;
    }

    /**
     * Runs the full validate pass and turns only a ValidationException into false. Any other
     * exception thrown during validation still propagates to the caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Writes this object as XML text to the given Writer.
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sends the same XML as SAX events to the handler instead of writing text.
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * A new Validator is created on every call, so validation runs keep no shared state between
     * them.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
