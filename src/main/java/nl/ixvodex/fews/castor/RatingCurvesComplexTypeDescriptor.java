/*
 * Maps RatingCurvesComplexType to XML as a required version attribute followed by a list of
 * ratingCurve child elements. The constructor registers the attribute descriptor with its string
 * rules first, then the element descriptor. The element's list handler reads the whole list
 * through getRatingCurve and appends each parsed element through addRatingCurve. It creates each
 * item with the RatingCurveComplexType constructor. The accessors return the bound class,
 * namespace and XML name, and the descriptor itself serves as validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class RatingCurvesComplexTypeDescriptor extends XMLClassDescriptorImpl
{
	/**
	 * Never assigned, so no namespace prefix is reported.
	 */
	private java.lang.String nsPrefix;
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
	private java.lang.String xmlName ="RatingCurvesComplexType";

	/**
	 * Never assigned; getIdentity returns null because the type has no identity field.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;
	@SuppressWarnings("unchecked")
	public RatingCurvesComplexTypeDescriptor() 
	{
	    super();
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc         = null;
		org.exolab.castor.xml.FieldValidator        fieldValidator = null;

       { //-- initialize attribute descriptors
    	   //-- _version
           desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
           // Marked immutable: the String value is created whole from the attribute text rather
           // than populated after construction.
           desc.setImmutable(true);
           desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RatingCurvesComplexType::getVersion, RatingCurvesComplexType::setVersion));

           // Unlike the element below, no namespace URI is set on this attribute, so it is left
           // unqualified.
           desc.setRequired(true);
           addFieldDescriptor(desc);

           //-- validation code for: _version
           fieldValidator = new org.exolab.castor.xml.FieldValidator();
           { //-- local scope
               fieldValidator.setMinOccurs(1);
               org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
               // Length bounds 1 to 64: an empty version "" fails, and so does any string longer
               // than 64 characters.
               typeValidator.setMinLength(1);
               typeValidator.setMaxLength(64);
               typeValidator.setWhiteSpace("preserve");
               // Fixed value: any version other than exactly "1.1", such as "1.0", fails
               // validation even though it fits the length bounds.
               typeValidator.setFixed("1.1");
               fieldValidator.setValidator(typeValidator);
           }
           desc.setValidator(fieldValidator);
       }
       { //-- initialize element descriptors

           //-- _ratingCurveList
           desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(RatingCurveComplexType.class, "_ratingCurveList", "ratingCurve", org.exolab.castor.xml.NodeType.Element);
           // Getter, adder and constructor references: reading appends one RatingCurveComplexType
           // per ratingCurve element, and writing iterates the returned list.
           desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RatingCurvesComplexType, RatingCurveComplexType>(RatingCurvesComplexType::getRatingCurve, RatingCurvesComplexType::addRatingCurve, RatingCurveComplexType::new));
           desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
           desc.setRequired(true);
           // Multivalued with minOccurs 1 and no maximum set: zero ratingCurve elements fail
           // validation, while any count from one upward passes.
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
	    return RatingCurvesComplexType.class;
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
