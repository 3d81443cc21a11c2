/*
 * Describes to Castor how a TopologyComplexTypeChoice2Item maps to XML as a choice between a
 * groupId string element and a nodes element, both in the ixvodex fews namespace. The constructor
 * registers one field descriptor per element. Each descriptor gets a handler built from the item's
 * getters and setters and a field validator. The overridden getters then report the class,
 * namespace and validator Castor asks for. TopologyComplexType.nodesList reads these items and
 * keeps only those whose nodes side is set.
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
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class TopologyComplexTypeChoice2ItemDescriptor.
 */
@SuppressWarnings("all")
public class TopologyComplexTypeChoice2ItemDescriptor extends XMLClassDescriptorImpl {

    /**
     * Only nsURI gets a value; nsPrefix, xmlName and identity are never assigned here, so their
     * getters return null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    private XMLFieldDescriptor identity;


    public TopologyComplexTypeChoice2ItemDescriptor() {
        // Choice compositor: the two elements are alternatives, which fits nodesList skipping
        // items whose nodes are null.
        setCompositorAsChoice();
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator validator = null;

        // -- initialize element descriptors

        //-- _groupId
        desc = new XMLFieldDescriptorImpl(String.class, "_groupId", "groupId",
                NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(TopologyComplexTypeChoice2Item::getGroupId, TopologyComplexTypeChoice2Item::setGroupId);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _groupId
        validator = new FieldValidator();
        { //-- begin <anonymous>

            StringValidator typeValidator = new StringValidator();
            // "preserve" keeps whitespace in the group id exactly as written, with no trimming or
            // collapsing.
            typeValidator.setWhiteSpace("preserve");
            validator.setMinOccurs(1);
            validator.setValidator(typeValidator);
        } //-- end <anonymous>
        desc.setValidator(validator);

        //-- _nodes
        desc = new XMLFieldDescriptorImpl(NodesComplexType.class, "_nodes", "nodes",
                NodeType.Element);
        // Unlike the groupId handler, this one also receives NodesComplexType::new, a factory for
        // a fresh nodes object to fill.
        handler = new XmlFieldGetterSetterNewInstance(TopologyComplexTypeChoice2Item::getNodes, TopologyComplexTypeChoice2Item::setNodes, NodesComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _nodes
        validator = new FieldValidator();
        { //-- begin <anonymous>

            validator.setMinOccurs(1);

        } //-- end <anonymous>
        desc.setValidator(validator);
    }


    @Override
    public AccessMode getAccessMode() {
        // A null access mode and a null extends mean no parent descriptor is chained, so the
        // fields come only from this constructor.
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
        return nl.ixvodex.fews.castor.TopologyComplexTypeChoice2Item.class;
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
        // The descriptor is its own TypeValidator, so validating an item runs the field validators
        // registered in the constructor.
        return this;
    }


    @Override
    public String getXMLName() {
        return xmlName;
    }

}
