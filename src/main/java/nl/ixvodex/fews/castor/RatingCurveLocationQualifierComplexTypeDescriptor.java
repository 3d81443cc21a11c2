/*
 * Describes to Castor how a RatingCurveLocationQualifierComplexType maps to its XML element. The
 * constructor registers two single-valued string child elements, locationId and qualifierId, in a
 * sequence compositor. Each element has an immutable getter/setter handler and a default
 * FieldValidator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;

/**
 * Class RatingCurveLocationQualifierComplexTypeDescriptor.
 */
public class RatingCurveLocationQualifierComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public RatingCurveLocationQualifierComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "RatingCurveLocationQualifierComplexType";
        // A sequence compositor means the child elements are expected in the order they are
        // registered: locationId, then qualifierId.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;

        //-- _locationId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Element);
        // Strings are immutable, so Castor sets a new value through the setter rather than
        // changing the existing one.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(RatingCurveLocationQualifierComplexType::getLocationId, RatingCurveLocationQualifierComplexType::setLocationId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // The validator is created with no limits set, so only its default occurrence rules apply.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _qualifierId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_qualifierId", "qualifierId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(RatingCurveLocationQualifierComplexType::getQualifierId, RatingCurveLocationQualifierComplexType::setQualifierId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is specified.
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.RatingCurveLocationQualifierComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor is its own TypeValidator and relies on the two field validators above.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
