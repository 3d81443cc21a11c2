/*
 * Describes to Castor how ChangedDataSetsComplexType maps to XML: two optional child elements in
 * the archive namespace, deletedDataSet followed by insertedDataSet. The constructor registers one
 * element descriptor per child, each bound to the bean's getter and setter and to a constructor
 * for the child type. The overridden getters return fixed metadata and report no parent
 * descriptor.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ChangedDataSetsComplexTypeDescriptor.
 */
public class ChangedDataSetsComplexTypeDescriptor extends
        XMLClassDescriptorImpl {
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private String nsPrefix;

    private String nsURI = "http://www.ixvodex.nl/fews/archive";

    private String xmlName = "ChangedDataSetsComplexType";

    private XMLFieldDescriptor identity;

    // -----------/
    // - Methods -/
    // -----------/

    public ChangedDataSetsComplexTypeDescriptor() {
        super();

        // With a sequence compositor, the children are expected in registration order,
        // deletedDataSet before insertedDataSet. Swapping the two blocks below changes the
        // expected XML order.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;

        // -- _deletedDataSet
        desc = new XMLFieldDescriptorImpl(
                DeletedDataSetsComplexType.class,
                "_deletedDataSet",
                "deletedDataSet",
                NodeType.Element);
        // When the element is read, the NewInstance handler gets a fresh
        // DeletedDataSetsComplexType from the constructor reference, and the setter then stores
        // it.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ChangedDataSetsComplexType::getDeletedDataSet,
                ChangedDataSetsComplexType::setDeletedDataSet, DeletedDataSetsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // At most one element maps to this field; it holds a single object, not a collection.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _deletedDataSet
        fieldValidator = new FieldValidator();
        // This validator sets no minimum occurrence and the descriptor is not marked required, so
        // a missing deletedDataSet element is accepted.
        desc.setValidator(fieldValidator);
        // -- _insertedDataSet
        desc = new XMLFieldDescriptorImpl(
                InsertedDataSetsComplexType.class,
                "_insertedDataSet",
                "insertedDataSet",
                NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ChangedDataSetsComplexType::getInsertedDataSet,
                ChangedDataSetsComplexType::setInsertedDataSet, InsertedDataSetsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _insertedDataSet
        fieldValidator = new FieldValidator();
        // As with deletedDataSet, the insertedDataSet element may be absent.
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
        return ChangedDataSetsComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        // nsPrefix is never assigned in this class, so this returns null. identity likewise stays
        // null.
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // Returns the descriptor itself as the type validator, which applies the field validators
        // set in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
