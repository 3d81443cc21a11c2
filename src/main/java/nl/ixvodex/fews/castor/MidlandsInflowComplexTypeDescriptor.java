/*
 * Describes MidlandsInflowComplexType to Castor's XML binding so that instances can be marshalled
 * and unmarshalled. The constructor registers six field descriptors, name first and type last, and
 * each one pairs an XML name and node kind with getter and setter method references on the bean.
 * The overridden accessors then report a fixed namespace URI, XML name and Java class. Identity,
 * prefix, access mode and superclass descriptor all come back null.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for MidlandsInflowComplexType: name, forecastFile, hindcastFile, location, proportion, type, in the fews namespace (name is an attribute, the others
 * elements). Written for the DODO configuration, whose castor class had no descriptor.
 */
public class MidlandsInflowComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * The annotation applies to nsPrefix only, and nothing assigns that field, so
     * getNameSpacePrefix returns null.
     */
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "MidlandsInflowComplexType";
    /**
     * Nothing assigns this field, so getIdentity returns null even though the constructor's local
     * variable is called idField.
     */
    private XMLFieldDescriptor identity;

    public MidlandsInflowComplexTypeDescriptor() {
        super();
        XMLFieldDescriptorImpl idField;
        // name is the only attribute, and unlike the elements that follow, its descriptor gets no
        // namespace URI.
        idField = new XMLFieldDescriptorImpl(String.class, "_name", "name", NodeType.Attribute);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsInflowComplexType::getName, MidlandsInflowComplexType::setName));
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        // The validator is attached after addFieldDescriptor, to the same descriptor object that
        // was just registered, and every block below keeps this order.
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_forecastFile", "forecastFile", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsInflowComplexType::getForecastFile, MidlandsInflowComplexType::setForecastFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_hindcastFile", "hindcastFile", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsInflowComplexType::getHindcastFile, MidlandsInflowComplexType::setHindcastFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_location", "location", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsInflowComplexType::getLocation, MidlandsInflowComplexType::setLocation));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        // Float.TYPE makes proportion a primitive float, so an unset bean reads back 0.0 rather
        // than null. The presence check passed to the handler answers true for every instance, so
        // an unset proportion cannot be told apart from an explicit 0.0.
        idField = new XMLFieldDescriptorImpl(Float.TYPE, "_proportion", "proportion", NodeType.Element);
        idField.setImmutable(true);
        // the class keeps no has-flag for proportion
        idField.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(MidlandsInflowComplexType::getProportion, (MidlandsInflowComplexType o) -> true, MidlandsInflowComplexType::setProportion));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_type", "type", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsInflowComplexType::getType, MidlandsInflowComplexType::setType));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
    }

    @Override
    public AccessMode getAccessMode() {
        // Returns null because no access mode is specified for this type.
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Returns null because the type is described without a parent class descriptor.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    @Override
    public Class getJavaClass() {
        return MidlandsInflowComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return this.nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // The descriptor acts as its own TypeValidator; this compiles because
        // XMLClassDescriptorImpl implements that interface.
        return this;
    }

    @Override
    public String getXMLName() {
        // Returns the XML type name, which is the same as the bean's simple class name.
        return this.xmlName;
    }
}
