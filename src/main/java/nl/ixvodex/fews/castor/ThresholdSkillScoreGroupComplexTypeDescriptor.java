/*
 * Describes to Castor how ThresholdSkillScoreGroupComplexType maps to XML. The type has a required
 * id attribute and an optional name attribute, then the elements description and
 * groupDefaultCriteria, and finally the content of a choice held in a
 * ThresholdSkillScoreGroupComplexTypeChoice container. The constructor builds one field descriptor
 * per mapped field, registers it with addFieldDescriptor and attaches a FieldValidator carrying
 * the occurrence and string rules. The choice container is described by a nested
 * ThresholdSkillScoreGroupComplexTypeChoiceDescriptor, which in turn nests the sequence
 * descriptor. The remaining methods report the described class, its namespace and the XML name
 * used for the type.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class ThresholdSkillScoreGroupComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class ThresholdSkillScoreGroupComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so no namespace prefix is fixed by this descriptor.
     */
    private String nsPrefix;

    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName = "ThresholdSkillScoreGroupComplexType";

    /**
     * Never assigned in this class, so getIdentity always returns null.
     */
    private XMLFieldDescriptor identity;

    public ThresholdSkillScoreGroupComplexTypeDescriptor() {
        super();
        // Sequence compositor: the elements must appear as description, then groupDefaultCriteria,
        // then the choice content, in the order their descriptors are added below.
        this.setCompositorAsSequence();
        java.lang.String _xmlName = null;
        java.lang.String _nsPrefix = null;
        java.lang.String _nsURI = null;
// -- initialize element and attribute fields
        XMLFieldDescriptorImpl fieldDescriptor2 = new XMLFieldDescriptorImpl(java.lang.String.class, "_id",
                "id", org.exolab.castor.xml.NodeType.Attribute);
        fieldDescriptor2.setImmutable(true);
        fieldDescriptor2.setHandler(
                new XmlFieldGetterSetter(ThresholdSkillScoreGroupComplexType::getId, ThresholdSkillScoreGroupComplexType::setId));
        // id is a required attribute: setRequired plus minOccurs 1 make a missing id a validation
        // error.
        fieldDescriptor2.setRequired(true);
        addFieldDescriptor(fieldDescriptor2);

        FieldValidator _fieldValidator6 = new FieldValidator();
        { // -- local scope
            _fieldValidator6.setMinOccurs(1);
            StringValidator stringValidator = new StringValidator();
            // The id must be 1 to 64 characters, so an empty id fails, and so does one of 65
            // characters. Whitespace is preserved, so leading and trailing spaces count: " ab "
            // has length 4.
            stringValidator.setMinLength(1);
            stringValidator.setMaxLength(64);
            stringValidator.setWhiteSpace("preserve");
            _fieldValidator6.setValidator(stringValidator);
            fieldDescriptor2.setValidator(_fieldValidator6);
        }
// -- initialize node type for "_name"
        XMLFieldDescriptorImpl _id = new XMLFieldDescriptorImpl(java.lang.String.class, "_name",
                "name", org.exolab.castor.xml.NodeType.Attribute);
        // The descriptor held in _id maps the name attribute. It is not marked required and its
        // validator sets no minOccurs, so name may be absent. When present, it must be at least
        // one character long, with no upper limit.
        _id.setImmutable(true);
        _id.setHandler(new XmlFieldGetterSetter(ThresholdSkillScoreGroupComplexType::getName, ThresholdSkillScoreGroupComplexType::setName));
        addFieldDescriptor(_id);

        FieldValidator _id_FV = new FieldValidator();
        { // -- local scope
            StringValidator stringValidator = new StringValidator();
            stringValidator.setMinLength(1);
            stringValidator.setWhiteSpace("preserve");
            _id_FV.setValidator(stringValidator);
            _id.setValidator(_id_FV);
        }
// -- initialize node type for "_description"
        XMLFieldDescriptorImpl _name = new XMLFieldDescriptorImpl(java.lang.String.class, "_description",
                "description", org.exolab.castor.xml.NodeType.Element);
        // The descriptor held in _name maps the single optional description element in the type's
        // namespace. Its StringValidator only preserves whitespace and sets no length bounds.
        _name.setImmutable(true);
        _name.setHandler(new XmlFieldGetterSetter(ThresholdSkillScoreGroupComplexType::getDescription, ThresholdSkillScoreGroupComplexType::setDescription));
        _name.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _name.setMultivalued(false);
        addFieldDescriptor(_name);

        FieldValidator _name_FV = new FieldValidator();
        { // -- local scope
            StringValidator stringValidator = new StringValidator();
            stringValidator.setWhiteSpace("preserve");
            _name_FV.setValidator(stringValidator);
            _name.setValidator(_name_FV);
        }
// -- initialize node type for "_groupDefaultCriteria"
        XMLFieldDescriptorImpl _description = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EventMatchingCriteriaComplexType.class, "_groupDefaultCriteria", "groupDefaultCriteria", NodeType.Element);
        // The descriptor held in _description maps groupDefaultCriteria. Its handler is given
        // setGroupDefaultCriteria and the EventMatchingCriteriaComplexType constructor, so a new
        // criteria object can be made and stored when the element is read.
        _description.setHandler(new XmlFieldGetterSetterNewInstance(ThresholdSkillScoreGroupComplexType::getGroupDefaultCriteria, ThresholdSkillScoreGroupComplexType::setGroupDefaultCriteria, EventMatchingCriteriaComplexType::new));
        _description.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _description.setMultivalued(false);
        addFieldDescriptor(_description);

        // An empty FieldValidator sets no minimum, and the field is not marked required, so
        // groupDefaultCriteria is optional.
        FieldValidator _description_FV = new FieldValidator();
        _description.setValidator(_description_FV);
// -- _thresholdSkillScoreGroupComplexTypeChoice
        XMLFieldDescriptorImpl _groupDefaultCriteria = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoice.class, "_thresholdSkillScoreGroupComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        // The descriptor held in _groupDefaultCriteria maps the choice object. Its handler can
        // create a ThresholdSkillScoreGroupComplexTypeChoice through the constructor reference
        // when the content is read.
        _groupDefaultCriteria.setHandler(new XmlFieldGetterSetterNewInstance(ThresholdSkillScoreGroupComplexType::getThresholdSkillScoreGroupComplexTypeChoice, ThresholdSkillScoreGroupComplexType::setThresholdSkillScoreGroupComplexTypeChoice, ThresholdSkillScoreGroupComplexTypeChoice::new));
        // As a container with the nested choice descriptor, the choice adds no element of its own.
        // Its sequence or child elements follow groupDefaultCriteria directly inside this type's
        // element.
        _groupDefaultCriteria.setContainer(true);
        _groupDefaultCriteria.setClassDescriptor(new nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoiceDescriptor());
        _groupDefaultCriteria.setRequired(true);
        _groupDefaultCriteria.setMultivalued(false);
        addFieldDescriptor(_groupDefaultCriteria);

        FieldValidator _groupDefaultCriteriaFV = new FieldValidator();
        // Required with minOccurs 1, so a group must carry the content of one of the two choice
        // branches.
        _groupDefaultCriteriaFV.setMinOccurs(1);
        _groupDefaultCriteria.setValidator(_groupDefaultCriteriaFV);
    }//-- ThresholdSkillScoreGroupComplexTypeDescriptor()


    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }//-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     *
     * @return the extends of this class.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }//-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }//-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType.class;
    }//-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
       public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }//-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }//-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor itself serves as the TypeValidator, so validating this class applies the
        // field validators registered in the constructor.
        return this;
    }//-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        return xmlName;
    }//-- java.lang.String getXMLName() 

}
