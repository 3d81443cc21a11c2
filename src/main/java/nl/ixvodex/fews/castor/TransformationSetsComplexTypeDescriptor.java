/*
 * Castor XML descriptor for TransformationSetsComplexType. Under a sequence compositor it
 * registers, in order, a version attribute, an optional logLevel element and one or more
 * transformationSet elements. The version is required and fixed to the value 1.1. logLevel is
 * converted between text and the LogLevelEnumStringType enumeration by an enum handler, and
 * transformation sets are collected into a list one element at a time.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class TransformationSetsComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;

    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName = "TransformationSetsComplexType";

    private XMLFieldDescriptor identity;

    {
        setCompositorAsSequence();
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;

        desc = new XMLFieldDescriptorImpl( java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = (new XmlFieldGetterSetter(nl.ixvodex.fews.castor.TransformationSetsComplexType::getVersion, nl.ixvodex.fews.castor.TransformationSetsComplexType::setVersion));
        desc.setHandler(handler);

        // Required, together with minOccurs 1 below: an element without a version attribute fails
        // validation.
        desc.setRequired(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator2.setMinLength(1);
            typeValidator2.setMaxLength(64);
            typeValidator2.setWhiteSpace("preserve");
            // Fixed value: any version other than exactly 1.1 fails validation even when it fits
            // the length bounds, so "1.2", at 3 characters, is still rejected.
            typeValidator2.setFixed("1.1");
            fieldValidator.setValidator(typeValidator2);
        }
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.types.LogLevelEnumStringType.class, "_logLevel", "logLevel", org.exolab.castor.xml.NodeType.Element);
        XmlFieldGetterSetter _logLevelHandler = (new XmlFieldGetterSetter(nl.ixvodex.fews.castor.TransformationSetsComplexType::getLogLevel, nl.ixvodex.fews.castor.TransformationSetsComplexType::setLogLevel));
        // EnumFieldHandler wraps the plain getter/setter handler, so values are converted between
        // XML text and LogLevelEnumStringType constants while the object keeps the enum type.
        handler = new EnumFieldHandler(nl.ixvodex.fews.castor.types.LogLevelEnumStringType.class, _logLevelHandler);
        desc.setHandler(handler);
        // Immutable: the enum value is set as a whole rather than created and then filled.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");



        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // This validator sets no minOccurs and the descriptor is not marked required, so logLevel
        // may be absent.
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.TransformationSetComplexType.class, "_transformationSetList", "transformationSet", org.exolab.castor.xml.NodeType.Element);
        handler = (new XmlListFieldHandler<nl.ixvodex.fews.castor.TransformationSetsComplexType, nl.ixvodex.fews.castor.TransformationSetComplexType>(nl.ixvodex.fews.castor.TransformationSetsComplexType::getTransformationSet, nl.ixvodex.fews.castor.TransformationSetsComplexType::addTransformationSet, nl.ixvodex.fews.castor.TransformationSetComplexType::new));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");



        // Required, with minOccurs 1 below, so at least one transformationSet must appear;
        // addTransformationSet appends each one as it is read, so three elements give a
        // three-entry list.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    public TransformationSetsComplexTypeDescriptor() {
        super();
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.TransformationSetsComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returning this makes validation check the fixed version, the sequence and the
        // transformationSet count.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
