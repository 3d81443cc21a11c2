/*
 * Tells Castor how to map PiRestServiceComplexType to and from the "PiRestServiceComplexType" XML
 * type, with one element per field. The constructor registers the field descriptors in the order
 * the elements must appear, and each one gets a handler built from the bean's accessor method
 * references plus a FieldValidator. Castor reads the namespace and XML name through the getters
 * and uses the descriptor itself as the type validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;

public class PiRestServiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "PiRestServiceComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public PiRestServiceComplexTypeDescriptor() {
        super();
        // Makes Castor expect the child elements in the order the descriptors are added below, so
        // reordering the addFieldDescriptor calls changes the accepted XML.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl target;
        
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeZoneComplexType.class, "_timeZone", "timeZone", NodeType.Element);
        // The handler is also given the TimeZoneComplexType constructor so it can create the
        // nested object while unmarshalling.
        target.setHandler(new XmlFieldGetterSetterNewInstance(PiRestServiceComplexType::getTimeZone, PiRestServiceComplexType::setTimeZone, TimeZoneComplexType::new));
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        // No setRequired call and a validator without minOccurs, so timeZone may be left out.
        target.setMultivalued(false);
        addFieldDescriptor(target);
        org.exolab.castor.xml.FieldValidator fieldValidator = (new org.exolab.castor.xml.FieldValidator());
        target.setValidator(fieldValidator);
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_idmapQualifierMapping", "idmapQualifierMapping", NodeType.Element);
        // Immutable tells Castor the string is replaced through the setter rather than changed in
        // place.
        target.setImmutable(true);
        target.setHandler(new XmlFieldGetterSetter(PiRestServiceComplexType::getIdmapQualifierMapping, PiRestServiceComplexType::setIdmapQualifierMapping));
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        target.setMultivalued(false);
        addFieldDescriptor(target);
        fieldValidator = (new org.exolab.castor.xml.FieldValidator());
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // The mapping must be 1 to 64 characters long, so an empty string fails validation.
            // Preserve keeps whitespace as written and counts it toward the length.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        target.setValidator(fieldValidator);
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_timeStep", "timeStep", NodeType.Element);
        target.setImmutable(true);
        target.setHandler(new XmlFieldGetterSetter(PiRestServiceComplexType::getTimeStep, PiRestServiceComplexType::setTimeStep));
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        target.setMultivalued(false);
        addFieldDescriptor(target);
        fieldValidator = (new org.exolab.castor.xml.FieldValidator());
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Unlike idmapQualifierMapping, the time step has no length bounds; only whitespace
            // preservation is set.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        target.setValidator(fieldValidator);
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_showSampleTimeseries", "showSampleTimeseries", NodeType.Element);
        // The handler gets the "has" and "delete" methods as well as the getter and setter, so it
        // can see and clear whether the boolean was set explicitly.
        target.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(PiRestServiceComplexType::getShowSampleTimeseries, PiRestServiceComplexType::hasShowSampleTimeseries, PiRestServiceComplexType::setShowSampleTimeseries, PiRestServiceComplexType::deleteShowSampleTimeseries));
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        target.setMultivalued(false);
        addFieldDescriptor(target);
        fieldValidator = (new org.exolab.castor.xml.FieldValidator());
        {
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        target.setValidator(fieldValidator);
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Long.TYPE, "_updateFrequencyArchiveSynchronizer", "updateFrequencyArchiveSynchronizer", NodeType.Element);
        // Same optional-primitive pattern as showSampleTimeseries, applied to the long whose
        // default is 600 in the bean.
        target.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(PiRestServiceComplexType::getUpdateFrequencyArchiveSynchronizer, PiRestServiceComplexType::hasUpdateFrequencyArchiveSynchronizer, PiRestServiceComplexType::setUpdateFrequencyArchiveSynchronizer, PiRestServiceComplexType::deleteUpdateFrequencyArchiveSynchronizer));
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        target.setMultivalued(false);
        addFieldDescriptor(target);
        fieldValidator = (new org.exolab.castor.xml.FieldValidator());
        {
            org.exolab.castor.xml.validators.LongValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.LongValidator();
            fieldValidator.setValidator(typeValidator);
        }
        target.setValidator(fieldValidator);
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(DefaultRequestParametersComplexType.class, "_defaultRequestParametersList", "defaultRequestParameters", NodeType.Element);
        // The list handler reads the items through the array getter and appends with the
        // single-argument adder. The constructor reference builds each new
        // DefaultRequestParametersComplexType while parsing.
        target.setHandler(new XmlListFieldHandler<PiRestServiceComplexType, DefaultRequestParametersComplexType>(PiRestServiceComplexType::getDefaultRequestParameters, PiRestServiceComplexType::addDefaultRequestParameters, DefaultRequestParametersComplexType::new));
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        
        target.setMultivalued(true);
        addFieldDescriptor(target);
        fieldValidator = (new org.exolab.castor.xml.FieldValidator());
        // minOccurs 0 lets the element be absent or repeated any number of times, so an empty list
        // is valid.
        fieldValidator.setMinOccurs(0);
        target.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, as the other standalone descriptors here do, so no access mode is
        // specified for this class.
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return PiRestServiceComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // Returning itself means the field validators registered in the constructor are the ones
        // applied during validation.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
