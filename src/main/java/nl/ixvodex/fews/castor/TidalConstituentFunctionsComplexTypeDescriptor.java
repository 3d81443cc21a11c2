/*
 * Describes the Castor XML binding for TidalConstituentFunctionsComplexType, an element with three
 * required String attributes: name, amplitude and phase. Unlike the tidal constituent descriptor,
 * amplitude and phase stay text here, with no enum or float conversion. Each attribute is read and
 * written through the bean's getters and setters and must be present.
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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class TidalConstituentFunctionsComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private XMLFieldDescriptor identity;
    private String xmlName = "TidalConstituentFunctionsComplexType";

    @SuppressWarnings("KeywordThis")
    public TidalConstituentFunctionsComplexTypeDescriptor() {
        super();
        // No compositor is set because the type has only attributes, whose order is not
        // significant.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _name
        desc = new XMLFieldDescriptorImpl(String.class, "_name", "name", NodeType.Attribute);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(TidalConstituentFunctionsComplexType::getName, TidalConstituentFunctionsComplexType::setName);
        desc.setHandler(handler);
        desc.setRequired(true);
        this.addFieldDescriptor(desc);

        //-- validation code for: _name
        fieldValidator = new FieldValidator();
        // minOccurs 1 together with setRequired makes a missing name attribute fail validation.
        fieldValidator.setMinOccurs(1);
        {
            //-- local scope
            StringValidator stringValidator = new StringValidator();
            // Whitespace is kept as written, and no length bounds are set for this value.
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
        }
        desc.setValidator(fieldValidator);

        //-- _amplitude
        desc = new XMLFieldDescriptorImpl(String.class, "_amplitude", "amplitude", NodeType.Attribute);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(TidalConstituentFunctionsComplexType::getAmplitude, TidalConstituentFunctionsComplexType::setAmplitude);
        desc.setHandler(handler);
        desc.setRequired(true);
        this.addFieldDescriptor(desc);

        //-- validation code for: _amplitude
        fieldValidator = new FieldValidator();
        // A missing amplitude fails validation.
        fieldValidator.setMinOccurs(1);
        {
            //-- local scope
            StringValidator stringValidator = new StringValidator();
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
        }
        desc.setValidator(fieldValidator);

        //-- _phase
        desc = new XMLFieldDescriptorImpl(String.class, "_phase", "phase", NodeType.Attribute);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(TidalConstituentFunctionsComplexType::getPhase, TidalConstituentFunctionsComplexType::setPhase);
        desc.setHandler(handler);
        desc.setRequired(true);
        this.addFieldDescriptor(desc);

        //-- validation code for: _phase
        fieldValidator = new FieldValidator();
        // A missing phase fails validation.
        fieldValidator.setMinOccurs(1);
        {
            //-- local scope
            StringValidator stringValidator = new StringValidator();
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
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
        // Castor uses this class to pair the descriptor with the bean it binds.
        return TidalConstituentFunctionsComplexType.class;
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
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
