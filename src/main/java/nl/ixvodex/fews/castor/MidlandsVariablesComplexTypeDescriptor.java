/*
 * Describes MidlandsVariablesComplexType to Castor with six fields: a name attribute and five
 * elements in the fews namespace, covering String, boolean, float and a nested
 * TimeStepComplexType. The handler chosen for each field sets how its presence is tracked. The
 * required primitives pass a has-method, the optional float also passes a delete-method, and the
 * nested type passes a constructor reference. The accessors return a fixed namespace, XML name and
 * bean class, with null identity, prefix, access mode and superclass.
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
 * Castor descriptor for MidlandsVariablesComplexType: name, reservoir, reservoirId, area, useError, outputTimeStep, in the fews namespace (name is an attribute, the others
 * elements). Written for the DODO configuration, whose castor class had no descriptor.
 */
public class MidlandsVariablesComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * The annotation applies to nsPrefix only, and nothing assigns that field, so
     * getNameSpacePrefix returns null.
     */
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "MidlandsVariablesComplexType";
    /**
     * Nothing assigns this field, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;

    public MidlandsVariablesComplexTypeDescriptor() {
        super();
        XMLFieldDescriptorImpl idField;
        // name is the only attribute, and unlike the elements that follow, its descriptor gets no
        // namespace URI.
        idField = new XMLFieldDescriptorImpl(String.class, "_name", "name", NodeType.Attribute);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsVariablesComplexType::getName, MidlandsVariablesComplexType::setName));
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        // Boolean.TYPE makes reservoir a primitive boolean whose default is false, so the value
        // alone cannot show whether it was set. For that reason hasReservoir is passed to the
        // handler as the presence check, alongside the getter and setter.
        idField = new XMLFieldDescriptorImpl(Boolean.TYPE, "_reservoir", "reservoir", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(MidlandsVariablesComplexType::getReservoir, MidlandsVariablesComplexType::hasReservoir, MidlandsVariablesComplexType::setReservoir));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        // reservoirId is a plain String element with no presence check, so null stands for unset.
        idField = new XMLFieldDescriptorImpl(String.class, "_reservoirId", "reservoirId", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsVariablesComplexType::getReservoirId, MidlandsVariablesComplexType::setReservoirId));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        // area is the only field given the optional handler, which also receives deleteArea to
        // clear the value. reservoir and useError use the required variant, which has no delete
        // method.
        idField = new XMLFieldDescriptorImpl(Float.TYPE, "_area", "area", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(MidlandsVariablesComplexType::getArea, MidlandsVariablesComplexType::hasArea, MidlandsVariablesComplexType::setArea, MidlandsVariablesComplexType::deleteArea));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        // useError is handled like reservoir, as a required primitive boolean whose presence check
        // is hasUseError.
        idField = new XMLFieldDescriptorImpl(Boolean.TYPE, "_useError", "useError", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(MidlandsVariablesComplexType::getUseError, MidlandsVariablesComplexType::hasUseError, MidlandsVariablesComplexType::setUseError));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        // outputTimeStep is the only field not marked immutable and the only one given a factory,
        // TimeStepComplexType::new, for the nested element object.
        idField = new XMLFieldDescriptorImpl(TimeStepComplexType.class, "_outputTimeStep", "outputTimeStep", NodeType.Element);
        idField.setHandler(new XmlFieldGetterSetterNewInstance(MidlandsVariablesComplexType::getOutputTimeStep, MidlandsVariablesComplexType::setOutputTimeStep, TimeStepComplexType::new));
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
        return MidlandsVariablesComplexType.class;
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
        return this.xmlName;
    }
}
