/*
 * Maps UseThresholdWarningLevelSymbolsComplexType to XML as a sequence of repeated variable
 * elements, then thresholdGroupId, then thresholdReference, all in the fews namespace. Each
 * element gets a descriptor, a handler that reaches the bean through lambdas, and a field
 * validator, and Castor reads these when marshalling, unmarshalling and validating. variable and
 * thresholdReference are required with at least one occurrence. thresholdGroupId is optional, but
 * when present it must be 1 to 64 characters long. The enum field goes through an enum handler
 * that wraps a plain getter/setter pair.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ThresholdReferenceEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class UseThresholdWarningLevelSymbolsComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "UseThresholdWarningLevelSymbolsComplexType";
    private XMLFieldDescriptor identity;

    public UseThresholdWarningLevelSymbolsComplexTypeDescriptor() {
        setCompositorAsSequence();

        XMLFieldDescriptorImpl desc = null;
        // Declared as the general FieldHandler type so the one variable can hold the list handler,
        // the plain getter/setter and the enum handler in turn.
        org.exolab.castor.mapping.FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        // The declared type is the item class, not the list; the multivalued flag below makes
        // repeated variable elements collect into _variableList.
        desc = new XMLFieldDescriptorImpl(ScadaVariableComplexType.class,
                "_variableList",
                "variable",
                NodeType.Element);
        // The list handler receives the array getter to read all items, the single-item
        // addVariable to append each parsed element, and a ScadaVariableComplexType constructor
        // reference.
        handler = new XmlListFieldHandler(
                x -> ((UseThresholdWarningLevelSymbolsComplexType) x).getVariable(),
                (x, y) -> ((UseThresholdWarningLevelSymbolsComplexType) x).addVariable((ScadaVariableComplexType) y),
                ScadaVariableComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        // Multivalued: each variable element is added to the list instead of replacing the
        // previous one.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        // At least one variable element is needed to validate; no upper bound is set.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(java.lang.String.class,
                "_thresholdGroupId",
                "thresholdGroupId",
                NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                x -> ((UseThresholdWarningLevelSymbolsComplexType) x).getThresholdGroupId(),
                (x, v) -> ((UseThresholdWarningLevelSymbolsComplexType) x).setThresholdGroupId((String) v));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        { // -- local scope 
            StringValidator typeValidator = new StringValidator();
            // Length must be 1 to 64 inclusive, so both an empty id and a 65-character id fail.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(ThresholdReferenceEnumStringType.class,
                "_thresholdReference",
                "thresholdReference",
                NodeType.Element);
        // This getter/setter pair is not registered directly. It is wrapped by the enum handler on
        // the next line, which is also given the enum class.
        final XmlFieldGetterSetter setter = new XmlFieldGetterSetter((x) -> ((UseThresholdWarningLevelSymbolsComplexType) x).getThresholdReference(),
                (x, v) -> ((UseThresholdWarningLevelSymbolsComplexType) x).setThresholdReference((ThresholdReferenceEnumStringType) v));
        handler = new EnumFieldHandler(ThresholdReferenceEnumStringType.class, setter);
        desc.setHandler(handler);
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // Required with minOccurs 1, so a null thresholdReference fails validation. No type
        // validator is attached to this field.
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned in this class, so this returns null.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return UseThresholdWarningLevelSymbolsComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
