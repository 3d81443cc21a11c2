/*
 * Maps RatingCurvesExportActivityComplexType to XML as a sequence. The order is fileName, areaId,
 * an optional linearTableStageResolution, and then a location group that is either locationId
 * elements or one locationSetId. The string fields use getter and setter handlers. The optional
 * double also passes has and delete methods, so an absent value can be told apart from a set one.
 * The location group is described by a nested
 * RatingCurvesExportActivityComplexTypeChoiceDescriptor and registered as a container, so its
 * elements sit directly inside this element. The descriptor itself acts as validator, applying
 * each field's FieldValidator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class RatingCurvesExportActivityComplexTypeDescriptor extends XMLClassDescriptorImpl
{
	private java.lang.String nsPrefix;
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
	private java.lang.String xmlName ="RatingCurvesExportActivityComplexType";

	private org.exolab.castor.xml.XMLFieldDescriptor identity;
	@SuppressWarnings("unchecked")
	public RatingCurvesExportActivityComplexTypeDescriptor() 
	{
	    super();
		// Sequence compositor: elements are expected in the order they are added below, with
		// fileName first and the location group last.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc         = null;
		org.exolab.castor.xml.FieldValidator        fieldValidator = null;

       { //-- initialize element descriptors

           //-- _fileName
           desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileName", "fileName", org.exolab.castor.xml.NodeType.Element);
           // Immutable: each String value is built directly from the element text.
           desc.setImmutable(true);
           desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RatingCurvesExportActivityComplexType::getFileName, RatingCurvesExportActivityComplexType::setFileName));
           desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
           desc.setRequired(true);
           desc.setMultivalued(false);
           addFieldDescriptor(desc);
           fieldValidator = new org.exolab.castor.xml.FieldValidator();
           // Required with minOccurs 1: an activity without fileName fails validation.
           fieldValidator.setMinOccurs(1);
           { //-- local scope
               org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
               typeValidator.setMinLength(1);
               // Only a minimum length is set, unlike the id fields: "" fails, but a file name of
               // any length from one character up passes.
               typeValidator.setWhiteSpace("preserve");
               fieldValidator.setValidator(typeValidator);
           }
           desc.setValidator(fieldValidator);
           //-- _areaId
           desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_areaId", "areaId", org.exolab.castor.xml.NodeType.Element);
           desc.setImmutable(true);
           desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RatingCurvesExportActivityComplexType::getAreaId, RatingCurvesExportActivityComplexType::setAreaId));
           desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
           desc.setRequired(true);
           desc.setMultivalued(false);
           addFieldDescriptor(desc);
           fieldValidator = new org.exolab.castor.xml.FieldValidator();
           fieldValidator.setMinOccurs(1);
           { //-- local scope
               org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
               typeValidator.setMinLength(1);
               // Id bounds 1 to 64, the same as the location ids.
               typeValidator.setMaxLength(64);
               typeValidator.setWhiteSpace("preserve");
               fieldValidator.setValidator(typeValidator);
           }
           desc.setValidator(fieldValidator);
           //-- _linearTableStageResolution
           desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_linearTableStageResolution", "linearTableStageResolution", org.exolab.castor.xml.NodeType.Element);
            // A primitive double cannot be null, so the handler also receives
            // hasLinearTableStageResolution and deleteLinearTableStageResolution. Presence is
            // tracked apart from the value, so an unset field is distinct from 0.0.
            desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(RatingCurvesExportActivityComplexType::getLinearTableStageResolution, RatingCurvesExportActivityComplexType::hasLinearTableStageResolution, RatingCurvesExportActivityComplexType::setLinearTableStageResolution, RatingCurvesExportActivityComplexType::deleteLinearTableStageResolution));
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            // Neither required nor given minOccurs: the element may be left out entirely.
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                org.exolab.castor.xml.validators.DoubleValidator typeValidator = new org.exolab.castor.xml.validators.DoubleValidator();
                // Lower bound 0 inclusive and no upper bound: 0.0 and 0.05 pass, while -0.01
                // fails.
                typeValidator.setMinInclusive(0);
                fieldValidator.setValidator(typeValidator);
            }
           desc.setValidator(fieldValidator);
           //-- _ratingCurvesExportActivityComplexTypeChoice
           desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(RatingCurvesExportActivityComplexTypeChoice.class, "_ratingCurvesExportActivityComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
           // The constructor reference lets a new choice object be supplied during unmarshalling,
           // when the field is still empty.
           desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RatingCurvesExportActivityComplexType::getRatingCurvesExportActivityComplexTypeChoice, RatingCurvesExportActivityComplexType::setRatingCurvesExportActivityComplexTypeChoice, RatingCurvesExportActivityComplexTypeChoice::new));
           desc.setContainer(true);
           // The nested descriptor is given explicitly, so this container field takes its choice
           // compositor and string validators from there.
           desc.setClassDescriptor(new RatingCurvesExportActivityComplexTypeChoiceDescriptor());
           // Required with minOccurs 1: an activity that has neither locationId nor locationSetId
           // fails validation.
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
	    return RatingCurvesExportActivityComplexType.class;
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
