/*
 * Describes to Castor how BarrierStateTransitionComplexType maps to XML. The XML holds two
 * required string child elements, startStateValueId and endStateValueId, followed by one or more
 * transitionValue elements, all in the same namespace. The constructor registers one field
 * descriptor per field, each wired to accessors on the bound class and given a validator. The
 * overrides then report fixed class-level facts (bound class, XML name, namespace) that Castor
 * reads when marshalling, unmarshalling or validating.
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

public class BarrierStateTransitionComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * Never assigned in this class, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "BarrierStateTransitionComplexType";
    /**
     * Never assigned, so getIdentity returns null and the type has no identity field.
     */
    private XMLFieldDescriptor identity;

    public BarrierStateTransitionComplexTypeDescriptor() {
        super();
        // Makes the element content an ordered sequence, so the order of the addFieldDescriptor
        // calls below is the order the child elements are expected in.
        setCompositorAsSequence();



        // Reused for each field in turn; setValidator after addFieldDescriptor still reaches the
        // registered descriptor because it is the same object.
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;

        //-- _startStateValueId
        desc = new XMLFieldDescriptorImpl(String.class, "_startStateValueId", "startStateValueId", NodeType.Element);
        // The String value is replaced whole through the setter rather than changed in place.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(BarrierStateTransitionComplexType::getStartStateValueId, BarrierStateTransitionComplexType::setStartStateValueId) );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Together with minOccurs 1 below, a document lacking startStateValueId fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _startStateValueId
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator startStateValueIdValidator = new StringValidator();
        // With the maximum below, an id must be 1 to 64 characters long; since whitespace is
        // preserved, "  a" counts as 3 characters, and an empty value is rejected.
        startStateValueIdValidator.setMinLength(1);
        startStateValueIdValidator.setMaxLength(64);
        startStateValueIdValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(startStateValueIdValidator);
        desc.setValidator(fieldValidator);


        //-- _endStateValueId
        desc = new XMLFieldDescriptorImpl(String.class, "_endStateValueId", "endStateValueId", NodeType.Element);
        desc.setImmutable(true);
        // Same pattern as startStateValueId, bound to the end state accessors; its validator below
        // applies the same 1 to 64 length rule.
        desc.setHandler(new XmlFieldGetterSetter(BarrierStateTransitionComplexType::getEndStateValueId, BarrierStateTransitionComplexType::setEndStateValueId) );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _endStateValueId
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator endStateValueIdValidator = new StringValidator();
        endStateValueIdValidator.setMinLength(1);
        endStateValueIdValidator.setMaxLength(64);
        endStateValueIdValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(endStateValueIdValidator);
        desc.setValidator(fieldValidator);


        //-- _transitionValueList
        desc = new XMLFieldDescriptorImpl(TransitionValue.class, "_transitionValueList", "transitionValue", NodeType.Element);
        // A list field is wired to the list getter, the single-item adder and a TransitionValue
        // constructor reference rather than a setter for the whole list.
        desc.setHandler(new XmlListFieldHandler<BarrierStateTransitionComplexType, TransitionValue>(BarrierStateTransitionComplexType::getTransitionValue, BarrierStateTransitionComplexType::addTransitionValue, TransitionValue::new) );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _transitionValueList
        fieldValidator = new FieldValidator();
        // At least one transitionValue is needed; no maximum is set here.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);


    } //-- BarrierStateTransitionComplexTypeDescriptor()

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
    public AccessMode getAccessMode() {
        // Null: no access mode is declared for this class.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended ClassDescriptor
     */
    @Override
    public ClassDescriptor getExtends() {
        // Null: the type extends no other described type, so the three fields above are its full
        // content.
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity FieldDescriptor
     */
    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.BarrierStateTransitionComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and unmarshaling as XML.
     */
    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator() {
        // The descriptor itself serves as the type validator, so validating an instance applies
        // the field validators attached in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public String getXMLName() {
        return xmlName;
    }

}
