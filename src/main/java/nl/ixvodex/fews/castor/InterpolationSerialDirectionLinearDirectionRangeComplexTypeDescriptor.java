/*
 * Tells Castor how to map the lower and upper limit class to XML: two required float child
 * elements, lowerLimit then upperLimit, in the fews namespace. The constructor builds one field
 * descriptor per bound. It wires each descriptor to the class's getter, has-flag and setter
 * through a handler, and attaches a validator that demands the element once and checks its value
 * as a float. The remaining methods report the mapped class, namespace and XML name that Castor
 * looks up when marshalling or unmarshalling.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.FloatValidator;

public class InterpolationSerialDirectionLinearDirectionRangeComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "InterpolationSerialDirectionLinearDirectionRangeComplexType";
    private XMLFieldDescriptor identity;

    public InterpolationSerialDirectionLinearDirectionRangeComplexTypeDescriptor() {
        super();
        // A sequence compositor makes the order of the addFieldDescriptor calls below the order
        // the child elements are expected in, so lowerLimit must stay before upperLimit.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl descriptor;
        FieldHandler handler;
        FieldValidator validator;

        //-- Field: lowerLimit
        descriptor = new XMLFieldDescriptorImpl(float.class, "_lowerLimit", "lowerLimit", NodeType.Element);
        // The has-flag method reference lets the handler tell an unset bound from a bound equal to
        // 0.0, which the float getter alone cannot show.
        handler = (new XmlRequiredPrimitiveFieldGetterSetter(InterpolationSerialDirectionLinearDirectionRangeComplexType::getLowerLimit, InterpolationSerialDirectionLinearDirectionRangeComplexType::hasLowerLimit, InterpolationSerialDirectionLinearDirectionRangeComplexType::setLowerLimit));
        descriptor.setHandler(handler);
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        // minOccurs of 1 matches setRequired(true) above, and the FloatValidator checks the
        // element's value as a float; it is given no minimum or maximum here.
        validator = new FieldValidator();
        {//-- local scope
            FloatValidator typeValidator;
            typeValidator = new FloatValidator();
            validator.setMinOccurs(1);
            validator.setValidator(typeValidator);
        }
        descriptor.setValidator(validator);
        //-- Field: upperLimit
        descriptor = new XMLFieldDescriptorImpl(float.class, "_upperLimit", "upperLimit", NodeType.Element);
        // Built like the lowerLimit field, but bound to the upper-limit getter, has-flag and
        // setter.
        handler = (new XmlRequiredPrimitiveFieldGetterSetter(InterpolationSerialDirectionLinearDirectionRangeComplexType::getUpperLimit, InterpolationSerialDirectionLinearDirectionRangeComplexType::hasUpperLimit, InterpolationSerialDirectionLinearDirectionRangeComplexType::setUpperLimit));
        descriptor.setHandler(handler);
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        validator = new FieldValidator();
        {//-- local scope
            FloatValidator typeValidator;
            typeValidator = new FloatValidator();
            validator.setMinOccurs(1);
            validator.setValidator(typeValidator);
        }
        descriptor.setValidator(validator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned, so no field acts as this type's identity and null comes back.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.InterpolationSerialDirectionLinearDirectionRangeComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor serves as its own type validator, so validation of the object runs through
     * the field validators registered in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
