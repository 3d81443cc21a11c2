/*
 * Tells Castor how a ConstraintsComplexType maps to XML: an ordered sequence made of a repeating,
 * required list of ConstraintChoice values. The list is a container field, so each chosen
 * constraint element appears directly inside the type with no wrapper. On reading, every such
 * child becomes a new ConstraintChoice appended to the list. Validation requires at least one
 * entry.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ConstraintsComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ConstraintsComplexType";
    private XMLFieldDescriptor identity;

    public ConstraintsComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        XMLFieldDescriptorImpl temp = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        //-- initialize element descriptors

        //-- _constraintChoiceList
        temp = new XMLFieldDescriptorImpl(ConstraintChoice.class, "_constraintChoiceList", "-error-if-this-is-used-", NodeType.Element);
        // The list handler reads the whole list through getConstraintChoice when writing. When
        // reading, it makes one ConstraintChoice per child via the constructor reference and
        // appends it with addConstraintChoice.
        handler = new XmlListFieldHandler<ConstraintsComplexType, ConstraintChoice>(ConstraintsComplexType::getConstraintChoice, ConstraintsComplexType::addConstraintChoice, ConstraintChoice::new);
        temp.setHandler(handler);
        // Being a container, each list entry contributes only its chosen child element; for
        // example, three idContains children become three ConstraintChoice entries, each holding
        // one idContains.
        temp.setContainer(true);
        // The nested descriptor supplies the fourteen possible element names, so any mix of
        // constraint kinds may appear in the list.
        temp.setClassDescriptor(new ConstraintChoiceDescriptor());
        temp.setRequired(true);
        // Multivalued lets the choice repeat, which a single ConstraintChoice field cannot do,
        // since each of its elements is single-valued.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _constraintChoiceList
        fieldValidator = new FieldValidator();
        // An empty list fails validation; no maximum is set, so any number of entries above zero
        // is accepted.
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
        return ConstraintsComplexType.class;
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
