/*
 * Maps BarrierStateValueComplexType to XML for Castor: id and value are carried as required
 * attributes, followed by one or more stateVariableValue child elements. Each field gets a
 * descriptor wired to the bound class's accessors, plus a validator. The getters below report the
 * bound class, XML name and namespace that Castor reads during marshalling, unmarshalling and
 * validation.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class BarrierStateValueComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "BarrierStateValueComplexType";
    /**
     * Never assigned, so getIdentity returns null; nsPrefix above likewise stays null.
     */
    private XMLFieldDescriptor identity;

    public BarrierStateValueComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();



        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;

        //-- _id
        desc = new XMLFieldDescriptorImpl(String.class, "_id", "id", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(BarrierStateValueComplexType::getId, BarrierStateValueComplexType::setId) );
        // Attributes get no namespace URI here, unlike the stateVariableValue element, which sets
        // one explicitly.
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _id
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator idValidator = new StringValidator();
        // id must be 1 to 64 characters with whitespace kept, so both "" and a 65-character id
        // fail.
        idValidator.setMinLength(1);
        idValidator.setMaxLength(64);
        idValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(idValidator);
        desc.setValidator(fieldValidator);


        //-- _value
        desc = new XMLFieldDescriptorImpl(String.class, "_value", "value", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(BarrierStateValueComplexType::getValue, BarrierStateValueComplexType::setValue) );
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _value
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        // value has a whitespace rule but no length bounds, so an empty string passes this
        // validator even though the attribute itself is required.
        StringValidator valueValidator = new StringValidator();
        valueValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(valueValidator);
        desc.setValidator(fieldValidator);


        //-- _stateVariableValueList
        desc = new XMLFieldDescriptorImpl(StateVariableValue.class, "_stateVariableValueList", "stateVariableValue", NodeType.Element);
        // A list field, handled through the list getter, the single-item adder and a
        // StateVariableValue constructor reference instead of a whole-list setter.
        desc.setHandler(new XmlListFieldHandler<BarrierStateValueComplexType, StateVariableValue>(BarrierStateValueComplexType::getStateVariableValue, BarrierStateValueComplexType::addStateVariableValue, StateVariableValue::new) );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _stateVariableValueList
        fieldValidator = new FieldValidator();
        // At least one stateVariableValue is required; no maximum is set.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);


    } //-- BarrierStateValueComplexTypeDescriptor()

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Null: no parent descriptor, so the three fields above are the full content.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return BarrierStateValueComplexType.class;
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
        // Returns the descriptor itself as the type validator, so validating an instance applies
        // the field validators attached in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
