/*
 * Tells Castor how ParameterDisplayOptionsComplexType maps to XML: which Java fields become
 * attributes or child elements, how to read and write them, and what values are allowed. The
 * constructor builds one field descriptor per mapped field, each pairing a handler made from
 * method references with a FieldValidator. Children follow a fixed sequence, and the last field
 * pulls in DisplayOptionsSequenceDescriptor so that nested content is handled by that class.
 * Castor reads the overridden getters to learn the Java class, element name and namespace, and
 * uses this descriptor as the type validator.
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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ParameterDisplayOptionsComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ParameterDisplayOptionsComplexType";
    private XMLFieldDescriptor identity;


    public ParameterDisplayOptionsComplexTypeDescriptor() {
        // A sequence compositor means the child elements are expected in the order their
        // descriptors are added below: qualifierId, ensembleId, ensembleMemberIndex, then the
        // nested display options content.
        setCompositorAsSequence();
        XMLFieldDescriptor fieldDescriptor = null;
        XMLFieldDescriptor[] identity = {null};

        // The id attribute is required and must be 1 to 64 characters with whitespace kept as
        // given, so an empty id or a 65-character id fails validation.
        XMLFieldDescriptorImpl xMLFieldDescriptorImpl = new XMLFieldDescriptorImpl( java.lang.String.class, "_id", "id", NodeType.Attribute);
        xMLFieldDescriptorImpl.setImmutable(true);
        xMLFieldDescriptorImpl.setHandler( new XmlFieldGetterSetter(ParameterDisplayOptionsComplexType::getId, ParameterDisplayOptionsComplexType::setId));
        xMLFieldDescriptorImpl.setRequired(true);
        addFieldDescriptor(xMLFieldDescriptorImpl);
        FieldValidator fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator stringValidator = new StringValidator();
        stringValidator.setMinLength(1);
        stringValidator.setMaxLength(64);
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        xMLFieldDescriptorImpl.setValidator(fieldValidator);

        // The name attribute has no setRequired or minOccurs, so it may be absent, but when
        // present it must not be empty; no upper length limit is set.
        xMLFieldDescriptorImpl = new XMLFieldDescriptorImpl( java.lang.String.class, "_name", "name", NodeType.Attribute);
        xMLFieldDescriptorImpl.setImmutable(true);
        xMLFieldDescriptorImpl.setHandler(new XmlFieldGetterSetter(ParameterDisplayOptionsComplexType::getName, ParameterDisplayOptionsComplexType::setName));
        addFieldDescriptor(xMLFieldDescriptorImpl);
        fieldValidator = new FieldValidator();
        stringValidator = new StringValidator();
        stringValidator.setMinLength(1);
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        xMLFieldDescriptorImpl.setValidator(fieldValidator);

        // The optional primitive handler uses hasEquidistant and deleteEquidistant, so a missing
        // attribute stays distinguishable from false and is left out when writing.
        xMLFieldDescriptorImpl = new XMLFieldDescriptorImpl( boolean.class, "_equidistant", "equidistant", NodeType.Attribute);
        xMLFieldDescriptorImpl.setHandler( new XmlOptionalPrimitiveFieldGetterSetter(ParameterDisplayOptionsComplexType::getEquidistant, ParameterDisplayOptionsComplexType::hasEquidistant, ParameterDisplayOptionsComplexType::setEquidistant, ParameterDisplayOptionsComplexType::deleteEquidistant));
        addFieldDescriptor(xMLFieldDescriptorImpl);
        fieldValidator = new FieldValidator();
        BooleanValidator booleanValidator = new BooleanValidator();
        fieldValidator.setValidator(booleanValidator);
        xMLFieldDescriptorImpl.setValidator(fieldValidator);

        // Multivalued child element: each qualifierId element read is passed to addQualifierId in
        // turn, so three elements give a list of three; minOccurs 0 allows none, and each value
        // must be 1 to 64 characters.
        xMLFieldDescriptorImpl = new XMLFieldDescriptorImpl( String.class, "_qualifierIdList", "qualifierId", NodeType.Element);
        xMLFieldDescriptorImpl.setImmutable(true);
        xMLFieldDescriptorImpl.setHandler( new XmlListFieldHandler<ParameterDisplayOptionsComplexType, java.lang.String>(ParameterDisplayOptionsComplexType::getQualifierId, ParameterDisplayOptionsComplexType::addQualifierId));
        xMLFieldDescriptorImpl.setNameSpaceURI("http://www.ixvodex.nl/fews");
        xMLFieldDescriptorImpl.setMultivalued(true);
        addFieldDescriptor(xMLFieldDescriptorImpl);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        stringValidator = new StringValidator();
        stringValidator.setMinLength(1);
        stringValidator.setMaxLength(64);
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        xMLFieldDescriptorImpl.setValidator(fieldValidator);

        // A single, optional ensembleId element under the same 1 to 64 character rule as id.
        xMLFieldDescriptorImpl = new XMLFieldDescriptorImpl( java.lang.String.class, "_ensembleId", "ensembleId", NodeType.Element);
        xMLFieldDescriptorImpl.setImmutable(true);
        xMLFieldDescriptorImpl.setHandler( new XmlFieldGetterSetter(ParameterDisplayOptionsComplexType::getEnsembleId, ParameterDisplayOptionsComplexType::setEnsembleId));
        xMLFieldDescriptorImpl.setNameSpaceURI("http://www.ixvodex.nl/fews");
        xMLFieldDescriptorImpl.setMultivalued(false);
        addFieldDescriptor(xMLFieldDescriptorImpl);
        fieldValidator = new FieldValidator();
        stringValidator = new StringValidator();
        stringValidator.setMinLength(1);
        stringValidator.setMaxLength(64);
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        xMLFieldDescriptorImpl.setValidator(fieldValidator);

        // Optional integer element read through has/delete like equidistant; the validator's
        // minimum of 0 means 0 and 5 pass and -1 fails.
        xMLFieldDescriptorImpl = new XMLFieldDescriptorImpl( int.class, "_ensembleMemberIndex", "ensembleMemberIndex", NodeType.Element);
        xMLFieldDescriptorImpl.setHandler( new XmlOptionalPrimitiveFieldGetterSetter(ParameterDisplayOptionsComplexType::getEnsembleMemberIndex, ParameterDisplayOptionsComplexType::hasEnsembleMemberIndex, ParameterDisplayOptionsComplexType::setEnsembleMemberIndex, ParameterDisplayOptionsComplexType::deleteEnsembleMemberIndex));
        xMLFieldDescriptorImpl.setNameSpaceURI("http://www.ixvodex.nl/fews");
        xMLFieldDescriptorImpl.setMultivalued(false);
        addFieldDescriptor(xMLFieldDescriptorImpl);
        fieldValidator = new FieldValidator();
        IntegerValidator integerValidator = new IntegerValidator();
        integerValidator.setMinInclusive(0);
        fieldValidator.setValidator(integerValidator);
        xMLFieldDescriptorImpl.setValidator(fieldValidator);

        // Marked as a container, so the fields of DisplayOptionsSequence are matched inside this
        // type's own content under that class's descriptor; the new-instance handler supplies a
        // fresh DisplayOptionsSequence when one is needed during unmarshalling, and minOccurs 1
        // makes the content required.
        xMLFieldDescriptorImpl = new XMLFieldDescriptorImpl( DisplayOptionsSequence.class, "_displayOptionsSequence", "-error-if-this-is-used-", NodeType.Element);
        xMLFieldDescriptorImpl.setHandler( new XmlFieldGetterSetterNewInstance(ParameterDisplayOptionsComplexType::getDisplayOptionsSequence, ParameterDisplayOptionsComplexType::setDisplayOptionsSequence, DisplayOptionsSequence::new));
        xMLFieldDescriptorImpl.setContainer(true);
        xMLFieldDescriptorImpl.setClassDescriptor( new DisplayOptionsSequenceDescriptor());
        xMLFieldDescriptorImpl.setRequired(true);
        xMLFieldDescriptorImpl.setMultivalued(false);
        addFieldDescriptor(xMLFieldDescriptorImpl);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        xMLFieldDescriptorImpl.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode(){
        // Returning null leaves the access mode to Castor's default.
        return null;
    }

    @Override
    public ClassDescriptor getExtends(){
        // No parent descriptor, so every mapped field comes from this constructor.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity(){
        return identity;
    }

    @Override
    public Class getJavaClass(){
        // Castor uses this class to create and cast instances when unmarshalling.
        return ParameterDisplayOptionsComplexType.class;
    }

    @Override
    public String getNameSpacePrefix(){
        // The prefix field is never assigned, so elements are written in the namespace without a
        // chosen prefix.
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI(){
        return nsURI;
    }

    @Override
    public TypeValidator getValidator(){
        // The descriptor itself serves as the type validator, so validating an instance runs the
        // field validators registered in the constructor.
        return this;
    }

    @Override
    public String getXMLName(){
        return xmlName;
    }
}
