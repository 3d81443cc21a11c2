/*
 * Castor descriptor for CompactIdMapSequenceChoiceItem, registering its fields in the order
 * parameter, location, parameterIdFunction. Each field is a single-valued element in the fews
 * namespace, read and written through method references, with a factory reference for creating the
 * child during unmarshalling. Because the compositor is a choice, validation accepts an item with
 * at most one of the three set. The other getters report the bound class and namespace, and report
 * the descriptor as its own validator.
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

/**
 * Class CompactIdMapSequenceChoiceItemDescriptor.
 */
public class CompactIdMapSequenceChoiceItemDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public CompactIdMapSequenceChoiceItemDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Choice mode must be set before validation runs, since it governs whether Castor counts
        // how many of the fields below are set.
        setCompositorAsChoice();
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        desc = new XMLFieldDescriptorImpl(ParameterIdMapComplexType.class, "_parameter", "parameter", NodeType.Element);
        // The third reference builds a new ParameterIdMapComplexType for each parameter element
        // read.
        handler = new XmlFieldGetterSetterNewInstance(CompactIdMapSequenceChoiceItem::getParameter, CompactIdMapSequenceChoiceItem::setParameter, ParameterIdMapComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(LocationIdMapComplexType.class, "_location", "location", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(CompactIdMapSequenceChoiceItem::getLocation, CompactIdMapSequenceChoiceItem::setLocation, LocationIdMapComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // As with the other fields, this validator has no minimum or maximum, so a missing
        // location is not an error by itself.
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(ParameterIdFunctionMapComplexType.class, "_parameterIdFunction", "parameterIdFunction", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(CompactIdMapSequenceChoiceItem::getParameterIdFunction, CompactIdMapSequenceChoiceItem::setParameterIdFunction, ParameterIdFunctionMapComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);

    }

    /**
     * Null access mode and no extended descriptor: all mapping comes from the fields registered in
     * the constructor.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Identity stays null because no field is registered as an identifier.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.CompactIdMapSequenceChoiceItem.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor itself performs validation, applying the choice check and the three field
     * validators.
     */
    public TypeValidator getValidator() {
        return this;
    }

    /**
     * xmlName is never set here, so no element name is reported for the item.
     */
    public String getXMLName() {
        return xmlName;
    }
}
