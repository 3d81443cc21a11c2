/*
 * Tells Castor how a ConstraintComplexType maps to XML: an ordered sequence with one required
 * ConstraintChoice field. That field is a container, so it adds no wrapping element of its own.
 * Instead, its nested ConstraintChoiceDescriptor decides which child element, such as not or
 * idContains, appears directly inside this type. Validation requires the choice to be present
 * once.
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

public class ConstraintComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ConstraintComplexType";
    private XMLFieldDescriptor identity;

    public ConstraintComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        XMLFieldDescriptorImpl temp = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        //-- initialize element descriptors

        //-- _constraintChoice
        temp = new XMLFieldDescriptorImpl(ConstraintChoice.class, "_constraintChoice", "-error-if-this-is-used-", NodeType.Element);
        // The ConstraintChoice::new factory supplies the object that the chosen child element is
        // read into; the getter and setter move it to and from the wrapped field.
        handler = new XmlFieldGetterSetterNewInstance(ConstraintComplexType::getConstraintChoice, ConstraintComplexType::setConstraintChoice, ConstraintChoice::new);
        temp.setHandler(handler);
        // As a container, the ConstraintChoice has no element of its own in the XML; its chosen
        // child sits directly in this type, which is why the placeholder element name is not meant
        // to appear in output.
        temp.setContainer(true);
        // ConstraintChoiceDescriptor sets no nested class descriptors of its own. Building one
        // here therefore does not recurse back into this constructor, even though the Java types
        // nest.
        temp.setClassDescriptor(new ConstraintChoiceDescriptor());
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _constraintChoice
        fieldValidator = new FieldValidator();
        // With setRequired(true), a minimum of one makes a ConstraintComplexType with a null
        // choice fail validation.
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
        // identity is never assigned, so this always returns null.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return ConstraintComplexType.class;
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
