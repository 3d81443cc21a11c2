/*
 * Tells Castor how RecipientsType maps onto recipientsType, a list of recipient child elements in
 * the fews namespace. The constructor registers one multivalued element descriptor. Its list
 * handler reads the collection with getRecipient and appends each parsed element with
 * addRecipient. It creates each item with the RecipientType constructor, whose attributes
 * RecipientTypeDescriptor describes. The accessors report the bound class, namespace and XML name,
 * and the descriptor itself serves as validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class RecipientsTypeDescriptor extends XMLClassDescriptorImpl
{
	/**
	 * Never assigned, so no namespace prefix is reported.
	 */
	private java.lang.String nsPrefix;
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
	private java.lang.String xmlName ="recipientsType";

	/**
	 * Never assigned; getIdentity returns null.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;
	@SuppressWarnings("unchecked")
	public RecipientsTypeDescriptor() 
	{
	    super();
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc         = null;
		org.exolab.castor.xml.FieldValidator        fieldValidator = null;

       { //-- initialize element descriptors

           //-- _recipientList
           desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(RecipientType.class, "_recipientList", "recipient", org.exolab.castor.xml.NodeType.Element);
           // Each recipient element read becomes a new RecipientType appended to the list in
           // document order.
           desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RecipientsType, RecipientType>(RecipientsType::getRecipient, RecipientsType::addRecipient, RecipientType::new));
           desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
           desc.setRequired(true);
           // Multivalued with minOccurs 1 and no maximum: an empty recipient list fails
           // validation, while one or more recipients pass.
           desc.setMultivalued(true);
           addFieldDescriptor(desc);
           fieldValidator = new org.exolab.castor.xml.FieldValidator();
           fieldValidator.setMinOccurs(1);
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
	    return RecipientsType.class;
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
