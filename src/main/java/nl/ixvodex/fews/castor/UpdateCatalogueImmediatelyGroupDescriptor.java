/*
 * Describes to Castor how UpdateCatalogueImmediatelyGroup maps to XML in the fews namespace. The
 * constructor registers one element descriptor per boolean field. Each has a handler built from
 * lambdas over the object's getter, has-check, setter and delete methods, plus a boolean type
 * validator. The class descriptor is set up as a choice, so the two elements are treated as
 * alternatives rather than a fixed sequence. Castor uses this descriptor when marshalling, when
 * unmarshalling and when validating.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

public class UpdateCatalogueImmediatelyGroupDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "UpdateCatalogueImmediatelyGroup";
    private XMLFieldDescriptor identity;

    public UpdateCatalogueImmediatelyGroupDescriptor() {
        // Choice compositor: the group's elements are alternatives, and this is set before any
        // field descriptor is added.
        setCompositorAsChoice();

        XMLFieldDescriptorImpl desc = null;
        XMLFieldHandler handler = null;
        FieldValidator fieldValidator = null;

        // Arguments are the primitive boolean type, the Java field name, the XML element name and
        // the node kind.
        desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE,
                "_updateOpenArchiveCatalogueImmediately",
                "updateOpenArchiveCatalogueImmediately",
                NodeType.Element);
        // Getter, has-check, setter and delete are passed in that order, which exposes the
        // object's has-flag to the handler as well as the value. The setter lambda unboxes the
        // incoming Boolean.
        handler = new XmlOptionalPrimitiveFieldGetterSetter((x) -> ((UpdateCatalogueImmediatelyGroup) x).getUpdateOpenArchiveCatalogueImmediately()
                , x -> ((UpdateCatalogueImmediatelyGroup) x).hasUpdateOpenArchiveCatalogueImmediately()
                , (x, v) -> ((UpdateCatalogueImmediatelyGroup) x).setUpdateOpenArchiveCatalogueImmediately((Boolean) v)
                , x -> ((UpdateCatalogueImmediatelyGroup) x).deleteUpdateOpenArchiveCatalogueImmediately());
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: the element maps to one field value, not a collection.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // No minimum occurrence is set here, unlike the required fields in the other descriptors,
        // so the element may be absent.
        fieldValidator = new FieldValidator();
        { // -- local scope 
            BooleanValidator typeValidator;
            typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        // Reuses desc, handler and fieldValidator for the second element. The first descriptor is
        // already registered, so overwriting the locals does not affect it.
        desc = new XMLFieldDescriptorImpl(Boolean.TYPE,
                "_updateNetcdfStorageCatalogueImmediately",
                "updateNetcdfStorageCatalogueImmediately",
                NodeType.Element);
        handler = new XmlOptionalPrimitiveFieldGetterSetter(x -> ((UpdateCatalogueImmediatelyGroup) x).getUpdateNetcdfStorageCatalogueImmediately()
                , x -> ((UpdateCatalogueImmediatelyGroup) x).hasUpdateNetcdfStorageCatalogueImmediately()
                , (x, v) -> ((UpdateCatalogueImmediatelyGroup) x).setUpdateNetcdfStorageCatalogueImmediately((Boolean)v)
                , x -> ((UpdateCatalogueImmediatelyGroup) x).deleteUpdateNetcdfStorageCatalogueImmediately());
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        { // -- local scope 
            BooleanValidator typeValidator;
            typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned in this class, so this returns null.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.UpdateCatalogueImmediatelyGroup.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns the descriptor itself, which acts as the type validator that checks each registered
     * field through its field validator.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
