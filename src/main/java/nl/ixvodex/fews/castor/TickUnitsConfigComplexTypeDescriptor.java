/*
 * Describes the Castor XML binding for TickUnitsConfigComplexType, whose only content is a
 * repeated dateTickMarkPosition element. A list handler builds each
 * DateTickMarkPositionComplexType on unmarshal and adds it to the bean. A FieldValidator limits
 * the count to between one and five.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

@SuppressWarnings({"unchecked", "ConstantConditions", "KeywordThis"})
public class TickUnitsConfigComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "TickUnitsConfigComplexType";
    private XMLFieldDescriptor identity;

    public TickUnitsConfigComplexTypeDescriptor() {
        super();
        this.setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- initialize element descriptors

        //-- _dateTickMarkPosition
        desc = new XMLFieldDescriptorImpl(DateTickMarkPositionComplexType.class, "_dateTickMarkPositionList", "dateTickMarkPosition", NodeType.Element);
        // Each element is created with the constructor and appended through
        // addDateTickMarkPosition, and marshalling reads the list back through the getter.
        handler = new XmlListFieldHandler<TickUnitsConfigComplexType, DateTickMarkPositionComplexType>(TickUnitsConfigComplexType::getDateTickMarkPosition, TickUnitsConfigComplexType::addDateTickMarkPosition, DateTickMarkPositionComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        this.addFieldDescriptor(desc);

        //-- validation code for: dateTickMarkPosition
        fieldValidator = new FieldValidator();
        // The count must lie between 1 and 5 inclusive: zero entries or six entries fail
        // validation, and five pass.
        fieldValidator.setMinOccurs(1);
        fieldValidator.setMaxOccurs(5);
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
        return TickUnitsConfigComplexType.class;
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
