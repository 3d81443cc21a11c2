/*
 * Describes to Castor how ConstantValueTimeSeriesModifierComplexType maps to XML as an ordered
 * sequence of four required elements: timeSeriesSet, startTime, endTime and value. The three
 * object fields use getter, setter and factory handlers. The float field uses a handler that also
 * asks hasValue, so the descriptor can tell whether the value was ever set. The overridden getters
 * report the class, namespace and type name.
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
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.FloatValidator;

public class ConstantValueTimeSeriesModifierComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;

    private String nsURI = "http://www.ixvodex.nl/fews/PI";

    private String xmlName = "ConstantValueTimeSeriesModifierComplexType";

    private XMLFieldDescriptor identity;


    public ConstantValueTimeSeriesModifierComplexTypeDescriptor() {
        super();
        // Sequence means the elements follow the order in which they are registered below.
        setCompositorAsSequence();

        FieldValidator fieldValidator = null;

        // Used only by the float field, which is the one element that needs a type check.
        TypeValidator typeValidator;

        XMLFieldDescriptorImpl desc = null;

        // -- _timeSeriesSet

        desc = new XMLFieldDescriptorImpl(ArchiveTimeSeriesSetComplexType.class, "_timeSeriesSet", "timeSeriesSet", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ConstantValueTimeSeriesModifierComplexType::getTimeSeriesSet, ConstantValueTimeSeriesModifierComplexType::setTimeSeriesSet, ArchiveTimeSeriesSetComplexType::new));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");

        desc.setRequired(true);
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // -- _startTime

        desc = new XMLFieldDescriptorImpl(DateTimeComplexType.class, "_startTime", "startTime", NodeType.Element);
        // startTime and endTime share DateTimeComplexType, and their element names keep them
        // apart.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ConstantValueTimeSeriesModifierComplexType::getStartTime, ConstantValueTimeSeriesModifierComplexType::setStartTime, DateTimeComplexType::new));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");

        desc.setRequired(true);
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // -- _endTime

        desc = new XMLFieldDescriptorImpl(DateTimeComplexType.class, "_endTime", "endTime", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ConstantValueTimeSeriesModifierComplexType::getEndTime, ConstantValueTimeSeriesModifierComplexType::setEndTime, DateTimeComplexType::new));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");

        desc.setRequired(true);
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // -- _value

        desc = new XMLFieldDescriptorImpl(float.class, "_value", "value", NodeType.Element);
        // No factory is passed because the primitive needs no instance, and hasValue tells the
        // handler whether a value is present.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(ConstantValueTimeSeriesModifierComplexType::getValue, ConstantValueTimeSeriesModifierComplexType::hasValue, ConstantValueTimeSeriesModifierComplexType::setValue));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");

        desc.setRequired(true);
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        // FloatValidator checks the element's content as a float value, on top of the occurrence
        // rule.
        typeValidator = new FloatValidator();
        // The type validator is attached to the field validator, and not to desc directly.
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);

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
        // identity is never assigned, so this returns null.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return ConstantValueTimeSeriesModifierComplexType.class;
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
        // Returns the descriptor itself as its own TypeValidator, as the other descriptor does.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
