/*
 * Describes QualityTimeSeriesModifierComplexType as a sequence: a required timeSeriesSet element
 * followed by a quality element holding an enum. Unlike the other descriptors in this package, the
 * constructor calls neither setXMLName nor setNameSpaceURI. The XML name, namespace and prefix sit
 * in private fields that the overridden getters return, and the descriptor serves as its own type
 * validator.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

import nl.ixvodex.fews.castor.pi.types.QualityEnumStringType;

/**
 * Castor descriptor of QualityTimeSeriesModifierComplexType: time series set, then the quality (the fields of the
 * class, in their order).
 */
public class QualityTimeSeriesModifierComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * No code in this class assigns it, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;

    private String nsURI = "http://www.ixvodex.nl/fews/PI";

    private String xmlName = "QualityTimeSeriesModifierComplexType";

    /**
     * Never assigned in this class, so getIdentity reports no identity field.
     */
    private XMLFieldDescriptor identity;


    public QualityTimeSeriesModifierComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();

        FieldValidator fieldValidator = null;

        XMLFieldDescriptorImpl desc = null;

        // -- _timeSeriesSet

        desc = new XMLFieldDescriptorImpl(ArchiveTimeSeriesSetComplexType.class, "_timeSeriesSet", "timeSeriesSet", NodeType.Element);
        // A new ArchiveTimeSeriesSetComplexType comes from its constructor for the element and is
        // stored with setTimeSeriesSet.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(QualityTimeSeriesModifierComplexType::getTimeSeriesSet, QualityTimeSeriesModifierComplexType::setTimeSeriesSet, ArchiveTimeSeriesSetComplexType::new));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");

        // Required together with minOccurs 1 below: a modifier's content must include a
        // timeSeriesSet element at least once.
        desc.setRequired(true);
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // -- _quality

        desc = new XMLFieldDescriptorImpl(QualityEnumStringType.class, "_quality", "quality", NodeType.Element);
        // EnumFieldHandler wraps the plain getter and setter so the element text converts to a
        // QualityEnumStringType value and back, which is why no constructor reference is passed.
        desc.setHandler(new EnumFieldHandler(QualityEnumStringType.class,
                new XmlFieldGetterSetter(QualityTimeSeriesModifierComplexType::getQuality, QualityTimeSeriesModifierComplexType::setQuality)));
        desc.setImmutable(true);

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");

        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        // This validator sets no minOccurs, so quality, unlike timeSeriesSet, is not marked as
        // required.
        desc.setValidator(new FieldValidator());
    }


    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // No base descriptor: this type extends no other mapped type.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return QualityTimeSeriesModifierComplexType.class;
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
    public TypeValidator getValidator() {
        // The descriptor is itself a TypeValidator through its superclass, so it validates
        // instances directly.
        return this;
    }

    @Override
    public String getXMLName() {
        // The overridden getter returns the field, so changing the element name means editing
        // xmlName; a setXMLName call would not change what this returns.
        return xmlName;
    }

}
