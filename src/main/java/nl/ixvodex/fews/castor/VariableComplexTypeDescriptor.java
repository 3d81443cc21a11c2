/*
 * Tells Castor how VariableComplexType maps to the XML type VariableComplexType in the fews
 * namespace. The constructor registers three attribute fields (variableId, variableType,
 * convertDatum) and three element fields. Each field gets a handler built from the bean's accessor
 * references, plus a FieldValidator. Under the choice compositor one element alternative is
 * expected: a timeSeriesSet element, or the content of one of two nested sequence groups. Those
 * groups are described by their own descriptor classes and are flattened into this element as
 * containers. The getters at the end give the marshaller and unmarshaller the namespace, XML name
 * and Java class.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.PredefinedVariableEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * ClassDescriptor for VariableComplexType
 */
public class VariableComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "VariableComplexType";
    private XMLFieldDescriptor identity;

    public VariableComplexTypeDescriptor() {
        // Choice compositor: among the element fields registered below, one alternative is
        // expected per instance.
        setCompositorAsChoice();
        FieldHandler handler;
        StringValidator typeValidator;
        XMLFieldDescriptorImpl desc = null;
        FieldValidator v = null;

        // -- local element descriptors
        XMLFieldDescriptorImpl elemDesc = null;

        // -- _variableId
        desc = new XMLFieldDescriptorImpl(String.class, "_variableId", "variableId", NodeType.Attribute);
        // Marked immutable, so the String value is set as a whole through the setter rather than
        // filled in place.
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(VariableComplexType::getVariableId, VariableComplexType::setVariableId);
        desc.setHandler(handler);
        addFieldDescriptor(desc);

        //-- validation code for: _variableId
        v = new FieldValidator();
        {// begin scope

            // Ids must be 1 to 64 characters long. Because whitespace is preserved, surrounding
            // spaces count: a 63-character id with one leading space (64) passes, while an empty
            // string or 65 characters fails.
            typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            v.setValidator(typeValidator);
        }// end scope
        desc.setValidator(v);
        // -- _variableType
        desc = new XMLFieldDescriptorImpl(PredefinedVariableEnumStringType.class, "_variableType", "variableType", NodeType.Attribute);
        XmlFieldGetterSetter fh = new XmlFieldGetterSetter(VariableComplexType::getVariableType, VariableComplexType::setVariableType);
        // EnumFieldHandler wraps the plain getter/setter pair so the attribute text is converted
        // to and from PredefinedVariableEnumStringType values.
        handler = new EnumFieldHandler(PredefinedVariableEnumStringType.class, fh);
        desc.setHandler(handler);
        desc.setImmutable(true);
        addFieldDescriptor(desc);

        //-- validation code for: _variableType
        v = new FieldValidator();
        // This validator sets no type validator and no occurrence rule for the attribute.
        desc.setValidator(v);
        // -- _convertDatum
        desc = new XMLFieldDescriptorImpl(boolean.class, "_convertDatum", "convertDatum", NodeType.Attribute);
        // A primitive boolean cannot be null, so the handler also takes hasConvertDatum and
        // deleteConvertDatum to tell an unset attribute from an explicit false.
        handler = new XmlOptionalPrimitiveFieldGetterSetter(VariableComplexType::getConvertDatum, VariableComplexType::hasConvertDatum, VariableComplexType::setConvertDatum, VariableComplexType::deleteConvertDatum);
        desc.setHandler(handler);
        addFieldDescriptor(desc);

        //-- validation code for: _convertDatum
        v = new FieldValidator();
        { // -- local scope
            BooleanValidator typeValidator1 = new BooleanValidator();
            v.setValidator(typeValidator1);
        }
        desc.setValidator(v);

        // -- initialize element descriptors

        // -- _timeSeriesSet
        desc = new XMLFieldDescriptorImpl(TimeSeriesSetComplexType.class, "_timeSeriesSet", "timeSeriesSet", NodeType.Element);
        // The constructor reference supplies a fresh TimeSeriesSetComplexType when a timeSeriesSet
        // element is unmarshalled; the setter then stores it.
        handler = new XmlFieldGetterSetterNewInstance(VariableComplexType::getTimeSeriesSet, VariableComplexType::setTimeSeriesSet, TimeSeriesSetComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _timeSeriesSet
        v = new FieldValidator();
        v.setMinOccurs(1);
        desc.setValidator(v);
        // -- _variableComplexTypeSequence
        desc = new XMLFieldDescriptorImpl(VariableComplexTypeSequence.class, "_variableComplexTypeSequence", "-error-if-this-is-used-", NodeType.Element);
        // Container field: the sequence group has no element of its own. Its members are read and
        // written directly inside this element through VariableComplexTypeSequenceDescriptor, so
        // the placeholder XML name is not what gets matched.
        handler = new XmlFieldGetterSetterNewInstance(VariableComplexType::getVariableComplexTypeSequence, VariableComplexType::setVariableComplexTypeSequence, VariableComplexTypeSequence::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        desc.setClassDescriptor(new VariableComplexTypeSequenceDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _variableComplexTypeSequence
        v = new FieldValidator();
        v.setMinOccurs(1);
        desc.setValidator(v);
        // -- _variableComplexTypeSequence2
        desc = new XMLFieldDescriptorImpl(VariableComplexTypeSequence2.class, "_variableComplexTypeSequence2", "-error-if-this-is-used-", NodeType.Element);
        // Second alternative of the choice, handled like the first sequence group but with
        // VariableComplexTypeSequence2Descriptor supplying its fields.
        handler = new XmlFieldGetterSetterNewInstance(VariableComplexType::getVariableComplexTypeSequence2, VariableComplexType::setVariableComplexTypeSequence2, VariableComplexTypeSequence2::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        desc.setClassDescriptor(new VariableComplexTypeSequence2Descriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _variableComplexTypeSequence2
        v = new FieldValidator();
        v.setMinOccurs(1);
        desc.setValidator(v);
    }//-- VariableComplexTypeDescriptor()


    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * No base descriptor, so all fields of this type come from the constructor above.
     */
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
        return nl.ixvodex.fews.castor.VariableComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor itself acts as the type validator, checking an instance against the field
     * validators registered in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
