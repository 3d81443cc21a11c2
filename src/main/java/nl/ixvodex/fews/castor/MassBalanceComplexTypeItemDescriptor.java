/*
 * Tells Castor how each MassBalanceComplexTypeItem maps to XML in the fews namespace. The
 * constructor registers five repeatable element fields under a choice compositor: horizontalFlux,
 * horizontalVelocity, verticalFlux, verticalVelocity and storageChange. Each field is bound to the
 * matching array getter, add method and slice constructor of the item class. The getters at the
 * end report the class, XML name, namespace and validator that Castor needs, and show that this
 * descriptor extends no other.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class MassBalanceComplexTypeItemDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public MassBalanceComplexTypeItemDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "MassBalanceComplexType";
        // With a choice compositor, the fields registered below are alternatives rather than an
        // ordered sequence of children.
        setCompositorAsChoice();
        XMLFieldDescriptorImpl desc;
        FieldValidator fieldValidator;

        desc = new XMLFieldDescriptorImpl(SliceHorizontalFluxComplexType.class,
                "_horizontalFluxList", "horizontalFlux",
                NodeType.Element);
        // Ties horizontalFlux elements to the item's array getter, its add method and the slice
        // constructor.
        FieldHandler handler = new XmlListFieldHandler<MassBalanceComplexTypeItem, SliceHorizontalFluxComplexType>(
                MassBalanceComplexTypeItem::getHorizontalFlux,
                MassBalanceComplexTypeItem::addHorizontalFlux,
                SliceHorizontalFluxComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(nsURI);
        // Repeated horizontalFlux elements collect into the one list instead of replacing each
        // other.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _horizontalFluxList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of zero lets the element be absent, and no field here is marked required, so
        // any of the five kinds may be missing.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(SliceHorizontalVelocityComplexType.class,
                "_horizontalVelocityList", "horizontalVelocity",
                NodeType.Element);
        // Same binding pattern for horizontalVelocity, using the velocity list's getter, add
        // method and constructor.
        handler = new XmlListFieldHandler<MassBalanceComplexTypeItem, SliceHorizontalVelocityComplexType>(
                MassBalanceComplexTypeItem::getHorizontalVelocity,
                MassBalanceComplexTypeItem::addHorizontalVelocity,
                SliceHorizontalVelocityComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        //-- validation code for: _horizontalVelocityList
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
                desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(SliceVerticalFluxComplexType.class,
                "_verticalFluxList", "verticalFlux",
                NodeType.Element);
        // Binds verticalFlux elements to the vertical flux list of the item.
        handler = new XmlListFieldHandler<MassBalanceComplexTypeItem, SliceVerticalFluxComplexType>(
                MassBalanceComplexTypeItem::getVerticalFlux,
                MassBalanceComplexTypeItem::addVerticalFlux,
                SliceVerticalFluxComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _verticalFluxList
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
                desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(SliceVerticalVelocityComplexType.class,
                "_verticalVelocityList", "verticalVelocity",
                NodeType.Element);
        // Binds verticalVelocity elements to the vertical velocity list of the item.
        handler = new XmlListFieldHandler<MassBalanceComplexTypeItem, SliceVerticalVelocityComplexType>(
                MassBalanceComplexTypeItem::getVerticalVelocity,
                MassBalanceComplexTypeItem::addVerticalVelocity,
                SliceVerticalVelocityComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        //-- validation code for: _verticalVelocityList
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
                desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(SliceStorageChangeComplexType.class,
                "_storageChangeList", "storageChange",
                NodeType.Element);
        // Binds storageChange elements, the last alternative registered, to the storage change
        // list.
        handler = new XmlListFieldHandler<MassBalanceComplexTypeItem, SliceStorageChangeComplexType>(
                MassBalanceComplexTypeItem::getStorageChange,
                MassBalanceComplexTypeItem::addStorageChange,
                SliceStorageChangeComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(nsURI);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _storageChangeList
        fieldValidator = new FieldValidator();
        // Storage change slices are optional, like the other four kinds.
        fieldValidator.setMinOccurs(0);
                desc.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No base descriptor, so the item inherits no fields from another type.
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return MassBalanceComplexTypeItem.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own type validator.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }
}
