/*
 * Tells Castor that a ConstraintChoice is an XML choice among fourteen constraint elements in the
 * fews namespace. The elements are not, anyValid, allValid, three id tests, relatedLocationExists
 * and seven attribute tests. Each field block follows the same order: it creates a descriptor from
 * the Java type, field name and element name, then a handler from a ConstraintChoice getter and
 * setter plus a factory for the child type. It then sets the namespace, the required and
 * single-valued flags, and a validator with minOccurs 1. Because not, anyValid and allValid hold
 * types that themselves contain ConstraintChoice values, constraints can nest to any depth.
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
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ConstraintChoiceDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    /**
     * This literal is repeated on every field below; all of them must stay equal to it, or the
     * elements and their parent type end up in different namespaces.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ConstraintChoice";
    private XMLFieldDescriptor identity;

    public ConstraintChoiceDescriptor() {
        super();
        // The choice compositor, not the required flags set on each field below, is what lets an
        // instance carry one of these fourteen elements rather than all of them at once.
        setCompositorAsChoice();
        XMLFieldDescriptorImpl temp = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        //-- initialize element descriptors

        //-- _not
        temp = new XMLFieldDescriptorImpl(ConstraintComplexType.class, "_not", "not", NodeType.Element);
        // The ConstraintComplexType::new factory lets the handler create a fresh child when a not
        // element is read. That child holds a ConstraintChoice of its own, so not can wrap any
        // other constraint, including another not.
        handler = new XmlFieldGetterSetterNewInstance(ConstraintChoice::getNot, ConstraintChoice::setNot, ConstraintComplexType::new);
        temp.setHandler(handler);
        // Each field sets the namespace literally instead of reading nsURI, so a namespace change
        // has to be made on every block.
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        // Single-valued means at most one of each element per ConstraintChoice; repeating
        // constraints needs the list held by ConstraintsComplexType, as used by anyValid and
        // allValid.
        temp.setMultivalued(false);
        // The fields are listed in the order they are added. A new constraint element needs its
        // own block like this one and a matching getter and setter on ConstraintChoice, or the
        // method references will not compile.
        addFieldDescriptor(temp);

        //-- validation code for: _not
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);

        //-- _anyValid
        temp = new XMLFieldDescriptorImpl(ConstraintsComplexType.class, "_anyValid", "anyValid", NodeType.Element);
        // anyValid and allValid share the ConstraintsComplexType type, whose descriptor holds a
        // list of ConstraintChoice. Either can therefore group several constraints; the two differ
        // only in element name and in which getter and setter pair on ConstraintChoice stores the
        // value.
        handler = new XmlFieldGetterSetterNewInstance(ConstraintChoice::getAnyValid, ConstraintChoice::setAnyValid, ConstraintsComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _anyValid
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);

        //-- _allValid
        temp = new XMLFieldDescriptorImpl(ConstraintsComplexType.class, "_allValid", "allValid", NodeType.Element);
        // Same type and factory as anyValid; only the element name and the accessor pair tell the
        // two groupings apart when reading or writing.
        handler = new XmlFieldGetterSetterNewInstance(ConstraintChoice::getAllValid, ConstraintChoice::setAllValid, ConstraintsComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _allValid
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);

        //-- _idStartsWith
        temp = new XMLFieldDescriptorImpl(IdStartsWithComplexType.class, "_idStartsWith", "idStartsWith", NodeType.Element);
        // The three id tests each use their own complex type and factory. Apart from that, they
        // repeat the shape of the not block exactly.
        handler = new XmlFieldGetterSetterNewInstance(ConstraintChoice::getIdStartsWith, ConstraintChoice::setIdStartsWith, IdStartsWithComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _idStartsWith
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);

        //-- _idEndsWith
        temp = new XMLFieldDescriptorImpl(IdEndsWithComplexType.class, "_idEndsWith", "idEndsWith", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(ConstraintChoice::getIdEndsWith, ConstraintChoice::setIdEndsWith, IdEndsWithComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _idEndsWith
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);

        //-- _idContains
        temp = new XMLFieldDescriptorImpl(IdContainsComplexType.class, "_idContains", "idContains", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(ConstraintChoice::getIdContains, ConstraintChoice::setIdContains, IdContainsComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _idContains
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);

        //-- _relatedLocationExists
        temp = new XMLFieldDescriptorImpl(RelatedLocationExistsComplexType.class, "_relatedLocationExists", "relatedLocationExists", NodeType.Element);
        // relatedLocationExists follows the same single-valued, required pattern with its own
        // complex type as the child.
        handler = new XmlFieldGetterSetterNewInstance(ConstraintChoice::getRelatedLocationExists, ConstraintChoice::setRelatedLocationExists, RelatedLocationExistsComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _relatedLocationExists
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);

        //-- _attributeExists
        temp = new XMLFieldDescriptorImpl(AttributeExistsComplexType.class, "_attributeExists", "attributeExists", NodeType.Element);
        // The attribute tests start here. Each has its own type except attributeTrue and
        // attributeFalse, which share one.
        handler = new XmlFieldGetterSetterNewInstance(ConstraintChoice::getAttributeExists, ConstraintChoice::setAttributeExists, AttributeExistsComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _attributeExists
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);

        //-- _attributeTextStartsWith
        temp = new XMLFieldDescriptorImpl(AttributeTextStartsWithComplexType.class, "_attributeTextStartsWith", "attributeTextStartsWith", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(ConstraintChoice::getAttributeTextStartsWith, ConstraintChoice::setAttributeTextStartsWith, AttributeTextStartsWithComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _attributeTextStartsWith
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);

        //-- _attributeTextEndsWith
        temp = new XMLFieldDescriptorImpl(AttributeTextEndsWithComplexType.class, "_attributeTextEndsWith", "attributeTextEndsWith", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(ConstraintChoice::getAttributeTextEndsWith, ConstraintChoice::setAttributeTextEndsWith, AttributeTextEndsWithComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _attributeTextEndsWith
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);

        //-- _attributeTextContains
        temp = new XMLFieldDescriptorImpl(AttributeTextContainsComplexType.class, "_attributeTextContains", "attributeTextContains", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(ConstraintChoice::getAttributeTextContains, ConstraintChoice::setAttributeTextContains, AttributeTextContainsComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _attributeTextContains
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);

        //-- _attributeTextEquals
        temp = new XMLFieldDescriptorImpl(AttributeTextEqualsComplexType.class, "_attributeTextEquals", "attributeTextEquals", NodeType.Element);
        // attributeTextEquals has its own complex type, separate from the starts-with, ends-with
        // and contains variants, so each test's child content is described independently.
        handler = new XmlFieldGetterSetterNewInstance(ConstraintChoice::getAttributeTextEquals, ConstraintChoice::setAttributeTextEquals, AttributeTextEqualsComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _attributeTextEquals
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);

        //-- _attributeTrue
        temp = new XMLFieldDescriptorImpl(AttributeTrueOrFalseComplexType.class, "_attributeTrue", "attributeTrue", NodeType.Element);
        // attributeTrue and attributeFalse both use AttributeTrueOrFalseComplexType, so only the
        // element name decides which ConstraintChoice field is filled; swapping the names here or
        // in the next block would flip their meaning.
        handler = new XmlFieldGetterSetterNewInstance(ConstraintChoice::getAttributeTrue, ConstraintChoice::setAttributeTrue, AttributeTrueOrFalseComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _attributeTrue
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);

        //-- _attributeFalse
        temp = new XMLFieldDescriptorImpl(AttributeTrueOrFalseComplexType.class, "_attributeFalse", "attributeFalse", NodeType.Element);
        // The element name attributeFalse routes the shared child type to setAttributeFalse; the
        // child objects themselves look the same for both flags.
        handler = new XmlFieldGetterSetterNewInstance(ConstraintChoice::getAttributeFalse, ConstraintChoice::setAttributeFalse, AttributeTrueOrFalseComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _attributeFalse
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);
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
        // Castor pairs this descriptor with ConstraintChoice through this method; the field
        // handlers above must use accessors of this same class.
        return ConstraintChoice.class;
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
        // As with the other descriptors, validation runs against the fourteen field descriptors
        // built in the constructor and the choice compositor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
