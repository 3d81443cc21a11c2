/*
 * Describes to Castor how an AltitudeZeroDegreeAltitudeComplexType maps to XML in the ixvodex fews
 * namespace. The constructor builds one field descriptor per property, in schema sequence order: a
 * required temperature element, a required container for the nested choice whose own descriptor
 * handles its elements, a required altitude element and an optional className string. Each
 * descriptor binds the bean's getter and setter. For the object fields it also binds a
 * constructor, so unmarshalling can create the child before filling it. The overridden getters
 * report the Java class, the namespace and the XML name, and return the descriptor itself as the
 * type validator.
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
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class AltitudeZeroDegreeAltitudeComplexTypeDescriptor extends FunctionWithCoefficientSetBaseComplexTypeDescriptor {
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public AltitudeZeroDegreeAltitudeComplexTypeDescriptor() {
        super();
        // Links the base type's descriptor as the parent without merging its field descriptors
        // into this descriptor's own field list.
        setExtendsWithoutFlatten(new FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "AltitudeZeroDegreeAltitudeComplexType";
        // Sequence compositor: elements are expected in the order their descriptors are added
        // below, so reordering these blocks changes the expected XML order.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl handler = null;
        FieldValidator validator = null;
//-- _temperature
        handler = new XMLFieldDescriptorImpl(InputVariableComplexType.class, "_temperature", "temperature", NodeType.Element);
        handler.setHandler(new XmlFieldGetterSetterNewInstance(
                AltitudeZeroDegreeAltitudeComplexType::getTemperature, AltitudeZeroDegreeAltitudeComplexType::setTemperature,
                InputVariableComplexType::new));
        handler.setNameSpaceURI("http://www.ixvodex.nl/fews");
        handler.setRequired(true);
        handler.setMultivalued(false);
        addFieldDescriptor(handler);
        validator = new FieldValidator();
        // With minOccurs 1, validation fails when temperature is null; the same rule is applied to
        // the choice and to altitude below.
        validator.setMinOccurs(1);
        handler.setValidator(validator);
//-- _altitudeZeroDegreeAltitudeComplexTypeChoice
        handler = new XMLFieldDescriptorImpl(AltitudeZeroDegreeAltitudeComplexTypeChoice.class,
                "_altitudeZeroDegreeAltitudeComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        handler.setHandler(new XmlFieldGetterSetterNewInstance(
                AltitudeZeroDegreeAltitudeComplexType::getAltitudeZeroDegreeAltitudeComplexTypeChoice,
                AltitudeZeroDegreeAltitudeComplexType::setAltitudeZeroDegreeAltitudeComplexTypeChoice,
                AltitudeZeroDegreeAltitudeComplexTypeChoice::new));
        // As a container the choice object has no element of its own, and its chosen child is read
        // and written directly inside this element. That is why the XML name above is a
        // placeholder that should never appear in documents.
        handler.setContainer(true);
        // The nested descriptor supplies the alternatives that may stand at this position in the
        // sequence.
        handler.setClassDescriptor(new AltitudeZeroDegreeAltitudeComplexTypeChoiceDescriptor());
        handler.setRequired(true);
        handler.setMultivalued(false);
        addFieldDescriptor(handler);
        validator = new FieldValidator();
        validator.setMinOccurs(1);
        handler.setValidator(validator);
//-- _altitude
        handler = new XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_altitude", "altitude", NodeType.Element);
        handler.setHandler(new XmlFieldGetterSetterNewInstance(
               AltitudeZeroDegreeAltitudeComplexType::getAltitude, AltitudeZeroDegreeAltitudeComplexType::setAltitude,
               OutputVariableComplexType::new));
        handler.setNameSpaceURI("http://www.ixvodex.nl/fews");
        handler.setRequired(true);
        handler.setMultivalued(false);
        addFieldDescriptor(handler);
        validator = new FieldValidator();
        validator.setMinOccurs(1);
        handler.setValidator(validator);
//-- _className
        handler = new XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", NodeType.Element);
        // Strings are immutable, so Castor sets the parsed value directly instead of creating an
        // object and filling it.
        handler.setImmutable(true);
        handler.setHandler(new XmlFieldGetterSetter(
                AltitudeZeroDegreeAltitudeComplexType::getClassName,
                AltitudeZeroDegreeAltitudeComplexType::setClassName));
        handler.setNameSpaceURI("http://www.ixvodex.nl/fews");
        handler.setMultivalued(false);
        addFieldDescriptor(handler);
        // No required flag or minOccurs is set here, so className may be absent; when present it
        // must satisfy the string rule below.
        validator = new FieldValidator();
        { //-- local scope
            StringValidator typevalidator = new StringValidator();
            // At least one character, with whitespace kept exactly as written, so an empty
            // className element fails validation.
            typevalidator.setMinLength(1);
            typevalidator.setWhiteSpace("preserve");
            validator.setValidator(typevalidator);
        }
        handler.setValidator(validator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return super.getExtends();
    }

    public FieldDescriptor getIdentity() {
        // Uses the parent descriptor's identity unless a local identity field has been set.
        return identity == null ? super.getIdentity() : identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.AltitudeZeroDegreeAltitudeComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor validates instances itself, through the field validators attached in the
        // constructor.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
