/*
 * Describes the location group nested inside RatingCurvesExportActivityComplexType. Locations are
 * given either as one or more locationId elements or as a single locationSetId element. The group
 * has no XML name of its own. Its parent registers it as a container field, so these elements
 * appear directly inside the parent element. Both alternatives share the same string rules: 1 to
 * 64 characters with whitespace preserved. The accessors report the bound class and namespace, and
 * the descriptor itself serves as validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class RatingCurvesExportActivityComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl
{
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Left null because the group is written through a container field and has no element of its
     * own.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    @SuppressWarnings("unchecked")
    public RatingCurvesExportActivityComplexTypeChoiceDescriptor() 
    {
        super();
        // Choice compositor: the two alternatives registered below exclude each other, so an
        // object carrying both a locationId list and a locationSetId fails validation.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc         = null;
        org.exolab.castor.xml.FieldValidator        fieldValidator = null;

       { //-- initialize element descriptors

           //-- _locationIdList
           desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationIdList", "locationId", org.exolab.castor.xml.NodeType.Element);
           desc.setImmutable(true);
           // No constructor reference here: strings come from element text, and each parsed id is
           // appended with addLocationId.
           desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RatingCurvesExportActivityComplexTypeChoice, java.lang.String>(RatingCurvesExportActivityComplexTypeChoice::getLocationId, RatingCurvesExportActivityComplexTypeChoice::addLocationId));
           desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
           desc.setRequired(true);
           // Multivalued with minOccurs 1: when this alternative is chosen, at least one
           // locationId element must be present.
           desc.setMultivalued(true);
           addFieldDescriptor(desc);
           fieldValidator = new org.exolab.castor.xml.FieldValidator();
           fieldValidator.setMinOccurs(1);
           { //-- local scope
               org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
               // Each id must be 1 to 64 characters: "H-01" passes, while "" or a 65-character id
               // fails.
               typeValidator.setMinLength(1);
               typeValidator.setMaxLength(64);
               // Whitespace preserved: surrounding spaces are kept, so " a " counts as three
               // characters toward the length bounds.
               typeValidator.setWhiteSpace("preserve");
               fieldValidator.setValidator(typeValidator);
           }
           desc.setValidator(fieldValidator);
           //-- _locationSetId
           desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationSetId", "locationSetId", org.exolab.castor.xml.NodeType.Element);
           desc.setImmutable(true);
           // Single-valued alternative, read and written through a plain getter and setter.
           desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RatingCurvesExportActivityComplexTypeChoice::getLocationSetId, RatingCurvesExportActivityComplexTypeChoice::setLocationSetId));
           desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
           // Required within the choice: when locationSetId is the chosen alternative, it must
           // hold a value meeting the same 1 to 64 character rule.
           desc.setRequired(true);
           desc.setMultivalued(false);
           addFieldDescriptor(desc);
           fieldValidator = new org.exolab.castor.xml.FieldValidator();
           fieldValidator.setMinOccurs(1);
           { //-- local scope
               org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
               typeValidator.setMinLength(1);
               typeValidator.setMaxLength(64);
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
        return RatingCurvesExportActivityComplexTypeChoice.class;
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
