/*
 * Tells Castor how a DodoStateParametersComplexType maps to XML: seven String fields, each an
 * element in the fews namespace, read and written through the class's getters and setters. The
 * constructor adds them in this order: channelStorage, floodplainStorage, staticStorageVolume,
 * staticStorageSwitch, currentExcessOutflow, priorExcessOutflow, lastLaggedOutflow. Each block
 * repeats the same five settings. The overridden getters return fixed values: the Java class, the
 * XML name and namespace URI, and null for the prefix, identity, access mode and parent.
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
 * Castor descriptor for DodoStateParametersComplexType: channelStorage, floodplainStorage, staticStorageVolume, staticStorageSwitch, currentExcessOutflow, priorExcessOutflow, lastLaggedOutflow, in the fews namespace (name is an attribute, the others
 * elements). Written for the DODO configuration, whose castor class had no descriptor.
 */
public class DodoStateParametersComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * The annotation only silences tooling warnings; the field stays null because nothing assigns
     * it.
     */
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "DodoStateParametersComplexType";
    /**
     * Null throughout, because no field is declared as the identity.
     */
    private XMLFieldDescriptor identity;

    public DodoStateParametersComplexTypeDescriptor() {
        super();
        XMLFieldDescriptorImpl idField;
        // Every value here is kept as a String, so numbers such as a storage volume are not parsed
        // or range-checked by this mapping.
        idField = new XMLFieldDescriptorImpl(String.class, "_channelStorage", "channelStorage", NodeType.Element);
        // Marked immutable because a String value is replaced whole rather than modified.
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(DodoStateParametersComplexType::getChannelStorage, DodoStateParametersComplexType::setChannelStorage));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, matching the single String field and its plain setter.
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        // The validator is added after registration. It still takes effect because the registered
        // object is this same idField.
        idField.setValidator(new FieldValidator());
        // The XML name floodplainStorage has a lowercase p, unlike floodPlainStorage in
        // DodoOutputHindcastParametersComplexTypeDescriptor. The two names match different
        // elements.
        idField = new XMLFieldDescriptorImpl(String.class, "_floodplainStorage", "floodplainStorage", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(DodoStateParametersComplexType::getFloodplainStorage, DodoStateParametersComplexType::setFloodplainStorage));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_staticStorageVolume", "staticStorageVolume", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(DodoStateParametersComplexType::getStaticStorageVolume, DodoStateParametersComplexType::setStaticStorageVolume));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        // staticStorageSwitch is also a String, so whatever text the element holds is stored as it
        // is.
        idField = new XMLFieldDescriptorImpl(String.class, "_staticStorageSwitch", "staticStorageSwitch", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(DodoStateParametersComplexType::getStaticStorageSwitch, DodoStateParametersComplexType::setStaticStorageSwitch));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_currentExcessOutflow", "currentExcessOutflow", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(DodoStateParametersComplexType::getCurrentExcessOutflow, DodoStateParametersComplexType::setCurrentExcessOutflow));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_priorExcessOutflow", "priorExcessOutflow", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(DodoStateParametersComplexType::getPriorExcessOutflow, DodoStateParametersComplexType::setPriorExcessOutflow));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        // This is the last field added. A field of the class without its own block and
        // addFieldDescriptor call here is not mapped to XML by this descriptor.
        idField = new XMLFieldDescriptorImpl(String.class, "_lastLaggedOutflow", "lastLaggedOutflow", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(DodoStateParametersComplexType::getLastLaggedOutflow, DodoStateParametersComplexType::setLastLaggedOutflow));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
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
        return this.identity;
    }

    @Override
    public Class getJavaClass() {
        return DodoStateParametersComplexType.class;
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
        // The descriptor serves as its own TypeValidator, so validating a state object goes
        // through this descriptor and the seven field validators attached above.
        return this;
    }

    @Override
    public String getXMLName() {
        return this.xmlName;
    }
}
