/*
 * Describes to Castor how VerticalSliderRangeComplexType maps to XML as four attributes. start and
 * end are required floats, interval is an optional float above zero, and ticks is an optional
 * comma-separated list of numbers. The float attributes use primitive handlers that consult the
 * bean's has-methods, because a float field cannot be null and its default of 0 would otherwise
 * look like a set value. No namespace URI is set on these attribute descriptors.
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
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.FloatValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class VerticalSliderRangeComplexTypeDescriptor.
 */
@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
public class VerticalSliderRangeComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field xmlName
     */
    private java.lang.String xmlName = "VerticalSliderRangeComplexType";

    /**
     * Field identity
     */
    private XMLFieldDescriptor identity;

    public VerticalSliderRangeComplexTypeDescriptor() {
        super();
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;


        //-- _start
        desc = new XMLFieldDescriptorImpl(float.class, "_start", "start", NodeType.Attribute);
        // The required primitive handler is given hasStart along with the getter and setter, so it
        // can tell a start that was never set from one set to 0.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(VerticalSliderRangeComplexType::getStart,
                VerticalSliderRangeComplexType::hasStart, VerticalSliderRangeComplexType::setStart));
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _start
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            //-- local scope
            FloatValidator typeValidator = new FloatValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _end
        desc = new XMLFieldDescriptorImpl(float.class, "_end", "end", NodeType.Attribute);
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(VerticalSliderRangeComplexType::getEnd,
                VerticalSliderRangeComplexType::hasEnd, VerticalSliderRangeComplexType::setEnd));
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _end
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            //-- local scope
            FloatValidator typeValidator = new FloatValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _interval
        desc = new XMLFieldDescriptorImpl(float.class, "_interval", "interval", NodeType.Attribute);
        // The optional handler also takes deleteInterval, which clears the has-flag so that
        // interval counts as unset again after having been set.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(VerticalSliderRangeComplexType::getInterval,
                VerticalSliderRangeComplexType::hasInterval, VerticalSliderRangeComplexType::setInterval,
                VerticalSliderRangeComplexType::deleteInterval));
        addFieldDescriptor(desc);

        //-- validation code for: _interval
        fieldValidator = new FieldValidator();
        {
            //-- local scope
            FloatValidator typeValidator = new FloatValidator();
            // The exclusive lower bound of 0 means interval must be strictly positive: 0 and -1
            // fail, while 0.5 passes. No such bound is set for start or end.
            typeValidator.setMinExclusive(0F);
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _ticks
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_ticks", "ticks", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(VerticalSliderRangeComplexType::getTicks,
                VerticalSliderRangeComplexType::setTicks));
        addFieldDescriptor(desc);

        //-- validation code for: _ticks
        fieldValidator = new FieldValidator();
        {
            //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            // The pattern accepts one or more signed decimals separated by commas with no spaces.
            // For example, "-1,0,2.5" and "+3" match, while "1, 2" fails because of the space and
            // "1." fails because no digits follow the point.
            typeValidator.addPattern("([-+]?\\d+(\\.\\d+)?)(,([-+]?\\d+(\\.\\d+)?))*");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.VerticalSliderRangeComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor acts as its own TypeValidator, using the four field validators registered
        // in the constructor.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
