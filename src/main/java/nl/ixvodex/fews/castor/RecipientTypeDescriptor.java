/*
 * Tells Castor how RecipientType maps onto the XML type recipientType in the fews namespace. The
 * type has a single required email attribute of type String. Its handler reads and writes the
 * value through getEmail and setEmail. The overridden accessors report the bound class, namespace
 * and XML name. They return the descriptor itself as validator, so validate on a RecipientType
 * checks the attribute rule set up here.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class RecipientTypeDescriptor extends XMLClassDescriptorImpl
{
	/**
	 * Never assigned, so getNameSpacePrefix returns null.
	 */
	private java.lang.String nsPrefix;
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
	private java.lang.String xmlName ="recipientType";

	/**
	 * Never assigned: getIdentity returns null because no identity field is declared.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;
	public RecipientTypeDescriptor() 
	{
	    super();
		// No compositor is set, since this type has only an attribute and no child elements to
		// order.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc         = null;
		org.exolab.castor.xml.FieldValidator        fieldValidator = null;

       { //-- initialize attribute descriptors
    	   //-- _email
           desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_email", "email", org.exolab.castor.xml.NodeType.Attribute);
           // Immutable: the String is created whole from the attribute text.
           desc.setImmutable(true);
           desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RecipientType::getEmail, RecipientType::setEmail));

           // Required with minOccurs 1: a recipient whose email is null fails validation, so
           // isValid returns false for it.
           desc.setRequired(true);
           addFieldDescriptor(desc);

           //-- validation code for: _email
           fieldValidator = new org.exolab.castor.xml.FieldValidator();
           { //-- local scope
               fieldValidator.setMinOccurs(1);
               org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
               // Only whitespace handling is configured, with no length bounds: an empty email ""
               // passes, and only a missing attribute fails.
               typeValidator.setWhiteSpace("preserve");
               fieldValidator.setValidator(typeValidator);
           }
           desc.setValidator(fieldValidator);
       }
	}

	@Override
    public org.exolab.castor.mapping.AccessMode getAccessMode()
	{
	    return null;
	}

	@Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
	{
	    return null;
	}

	@Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
	{
	    return identity;
	}

	@Override
    public java.lang.Class getJavaClass()
	{
	    return RecipientType.class;
	}

	@Override
    public java.lang.String getNameSpacePrefix()
	{
	    return nsPrefix;
	}

	@Override
    public java.lang.String getNameSpaceURI()
	{
	    return nsURI;
	}

	@Override
    public org.exolab.castor.xml.TypeValidator getValidator()
	{
	    return this;
	}

	@Override
    public java.lang.String getXMLName()
	{
	    return xmlName;
	}
}
