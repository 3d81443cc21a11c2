/*
 * Holds a recipient's email address and exposes Castor entry points for it. validate runs a Castor
 * Validator over the object, applying the rules Castor finds for this class, and isValid turns a
 * failed check into false. The two marshal overloads write the object to a Writer or a SAX
 * ContentHandler, and unmarshalRecipientType reads one back from a Reader.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings({"unchecked", "all"})
public class RecipientType implements java.io.Serializable 
{
	// Email address, bound to the email attribute of the recipient element.
	private java.lang.String _email;
	public java.lang.String getEmail() 
	{
	    return this._email;
	}
	public boolean isValid() 
	{
	    // Only ValidationException is turned into false; any other exception thrown by validate
	    // still propagates to the caller.
	    try 
	    {
	        validate();
	    } catch (org.exolab.castor.xml.ValidationException vex) 
	    {
	        return false;
	    }
	    return true;
	}
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException 
	{
	    org.exolab.castor.xml.Marshaller.marshal(this, out);
	}
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException 
	{
	    org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}
	public void setEmail(final java.lang.String _email)
	{
	    this._email = _email;
	}
	public static  RecipientType unmarshalRecipientType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Castor unmarshals into RecipientType.class, and the result is cast back to this type.
		return (RecipientType) org.exolab.castor.xml.Unmarshaller.unmarshal(RecipientType.class, reader);
	}
	public void validate() throws org.exolab.castor.xml.ValidationException
	{
	        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
	        validator.validate(this);
	}
}
