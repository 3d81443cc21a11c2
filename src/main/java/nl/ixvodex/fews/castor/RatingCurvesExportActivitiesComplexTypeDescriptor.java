/*
 * Maps RatingCurvesExportActivitiesComplexType to an XML element holding a repeated
 * ratingCurvesExportActivity child in the fews namespace. The constructor registers one
 * multivalued element descriptor. Its list handler reads the collection with
 * getRatingCurvesExportActivity, appends each parsed item with addRatingCurvesExportActivity, and
 * builds items with the child type's constructor. The accessors report the bound class, namespace
 * and XML name, and return the descriptor itself as validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class RatingCurvesExportActivitiesComplexTypeDescriptor extends XMLClassDescriptorImpl
{
	/**
	 * Never assigned, so getNameSpacePrefix returns null.
	 */
	private java.lang.String nsPrefix;
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
	private java.lang.String xmlName ="RatingCurvesExportActivitiesComplexType";

	/**
	 * Never assigned: getIdentity returns null, as the type has no identity field.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;
	@SuppressWarnings("unchecked")
	public RatingCurvesExportActivitiesComplexTypeDescriptor() 
	{
	    super();
		// Sequence compositor, with a single repeated child element in it.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc         = null;
		org.exolab.castor.xml.FieldValidator        fieldValidator = null;

       { //-- initialize element descriptors

           //-- _ratingCurvesExportActivityList
           desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(RatingCurvesExportActivityComplexType.class, "_ratingCurvesExportActivityList", "ratingCurvesExportActivity", org.exolab.castor.xml.NodeType.Element);
           // Each ratingCurvesExportActivity element read becomes a new
           // RatingCurvesExportActivityComplexType added to the list, in document order.
           desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RatingCurvesExportActivitiesComplexType, RatingCurvesExportActivityComplexType>(RatingCurvesExportActivitiesComplexType::getRatingCurvesExportActivity, RatingCurvesExportActivitiesComplexType::addRatingCurvesExportActivity, RatingCurvesExportActivityComplexType::new));
           desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
           desc.setRequired(true);
           // Multivalued with minOccurs 1 and no upper bound: an empty activity list fails
           // validation, and one or more activities pass.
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
	    return RatingCurvesExportActivitiesComplexType.class;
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
