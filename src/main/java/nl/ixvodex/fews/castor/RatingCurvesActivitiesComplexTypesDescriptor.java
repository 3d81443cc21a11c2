/*
 * Tells Castor how RatingCurvesActivitiesComplexTypes maps onto the XML element
 * RatingCurvesActivitiesComplexTypes in the fews namespace. The constructor registers a single
 * child element, ratingCurvesExportActivities, with a handler built from the type's getter and
 * setter and the child type's constructor. The overridden accessors report the bound class,
 * namespace and XML name. They return the descriptor itself as validator, so validation applies
 * the field rules registered here.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class RatingCurvesActivitiesComplexTypesDescriptor extends XMLClassDescriptorImpl
{
	/**
	 * Never assigned, so getNameSpacePrefix returns null and no fixed prefix is requested.
	 */
	private java.lang.String nsPrefix;
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
	private java.lang.String xmlName ="RatingCurvesActivitiesComplexTypes";

	/**
	 * Never assigned: this type declares no identity field, so getIdentity returns null.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;
	@SuppressWarnings("unchecked")
	public RatingCurvesActivitiesComplexTypesDescriptor() 
	{
	    super();
		// Sequence compositor: child elements are expected in the order their descriptors are
		// added below; here there is only one.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc         = null;
		org.exolab.castor.xml.FieldValidator        fieldValidator = null;

       { //-- initialize element descriptors

           //-- _ratingCurvesExportActivities
           desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(RatingCurvesExportActivitiesComplexType.class, "_ratingCurvesExportActivities", "ratingCurvesExportActivities", org.exolab.castor.xml.NodeType.Element);
           // The constructor reference lets a fresh RatingCurvesExportActivitiesComplexType be
           // supplied when the element is read and the field is still empty.
           desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RatingCurvesActivitiesComplexTypes::getRatingCurvesExportActivities, RatingCurvesActivitiesComplexTypes::setRatingCurvesExportActivities, RatingCurvesExportActivitiesComplexType::new));
           desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
           // Required together with minOccurs 1: a document without this child fails validation
           // instead of leaving the field null.
           desc.setRequired(true);
           desc.setMultivalued(false);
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
	    return RatingCurvesActivitiesComplexTypes.class;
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
