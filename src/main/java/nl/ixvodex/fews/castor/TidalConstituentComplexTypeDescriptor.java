/*
 * Describes the Castor XML binding for TidalConstituentComplexType, an element carrying three
 * required attributes: name, amplitude and phase. name is converted between its XML text and
 * HarmonicDataEnumStringType by wrapping the plain accessor handler in an EnumFieldHandler.
 * amplitude and phase are primitive floats whose handlers also take a has method, so an unset
 * value can be told apart from 0.0.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.HarmonicDataEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.FloatValidator;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class TidalConstituentComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private XMLFieldDescriptor identity;
    private String xmlName = "TidalConstituentComplexType";

    @SuppressWarnings("KeywordThis")
    public TidalConstituentComplexTypeDescriptor() {
        super();
        // No compositor is set because only attributes are registered, and attribute order does
        // not matter in XML.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _name
        desc = new XMLFieldDescriptorImpl(HarmonicDataEnumStringType.class, "_name", "name", NodeType.Attribute);
        XmlFieldGetterSetter nameHandler = new XmlFieldGetterSetter(TidalConstituentComplexType::getName, TidalConstituentComplexType::setName);
        // Wrapping the accessor handler makes the EnumFieldHandler convert between text and the
        // enum on each read and write.
        handler = new EnumFieldHandler(HarmonicDataEnumStringType.class, nameHandler);
        desc.setImmutable(true);
        desc.setHandler(handler);
        desc.setRequired(true);
        this.addFieldDescriptor(desc);

        //-- validation code for: _name
        fieldValidator = new FieldValidator();
        // Together with setRequired, this makes a missing name attribute fail validation.
        fieldValidator.setMinOccurs(1);

        desc.setValidator(fieldValidator);

        //-- _amplitude
        desc = new XMLFieldDescriptorImpl(float.class, "_amplitude", "amplitude", NodeType.Attribute);
        // The has method lets the required check see whether amplitude was ever set, because a
        // float field defaults to 0.0, which is also a legal value.
        handler = new XmlRequiredPrimitiveFieldGetterSetter(TidalConstituentComplexType::getAmplitude, TidalConstituentComplexType::hasAmplitude, TidalConstituentComplexType::setAmplitude);
        desc.setHandler(handler);
        desc.setRequired(true);
        this.addFieldDescriptor(desc);

        //-- validation code for: _amplitude
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            //-- local scope
            FloatValidator floatValidator = new FloatValidator();
            // Only the float type is checked; no range is configured, so any float value is
            // accepted.
            fieldValidator.setValidator(floatValidator);
        }
        desc.setValidator(fieldValidator);

        //-- _phase
        desc = new XMLFieldDescriptorImpl(float.class, "_phase", "phase", NodeType.Attribute);
        // Same pattern as amplitude: the has method shows whether phase was set, separately from a
        // value of 0.0.
        handler = new XmlRequiredPrimitiveFieldGetterSetter(TidalConstituentComplexType::getPhase, TidalConstituentComplexType::hasPhase, TidalConstituentComplexType::setPhase);
        desc.setHandler(handler);
        desc.setRequired(true);
        this.addFieldDescriptor(desc);

        //-- validation code for: _phase
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            //-- local scope
            FloatValidator floatValidator = new FloatValidator();
            fieldValidator.setValidator(floatValidator);
        }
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
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return TidalConstituentComplexType.class;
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
        // Validation goes through this descriptor, which checks each attribute's FieldValidator.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
