/*
 * Tells the Castor XML framework how a LocationRelationSequence maps to XML: a sequence of zero or
 * more "relation" child elements in the PI namespace, each bound to a LocationRelationComplexType.
 * The constructor builds that one field descriptor. The overridden getters report the element
 * name, namespace and Java class that Castor uses when marshalling and unmarshalling.
 */
package nl.ixvodex.fews.castor.pi;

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

public class LocationRelationSequenceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews/PI";
    private String xmlName = "LocationRelationSequence";
    private XMLFieldDescriptor identity;

    public LocationRelationSequenceDescriptor() {
        // A sequence compositor means the child elements are expected in their declared order.
        setCompositorAsSequence();
        Object fieldHandler = null;
        Object fieldGetterName = null;
        Object fieldSetterName = null;
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(LocationRelationComplexType.class,
                "_relationList", "relation", NodeType.Element);
        // Each unmarshalled element is created with the no-argument constructor and appended with
        // addRelation; reads go through getRelation.
        var listFieldHandler = new XmlListFieldHandler<LocationRelationSequence, nl.ixvodex.fews.castor.pi.LocationRelationComplexType>(LocationRelationSequence::getRelation,
                LocationRelationSequence::addRelation, LocationRelationComplexType::new);
        desc.setHandler(listFieldHandler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // Multivalued, so each repeated relation element is collected into the list instead of
        // replacing a single value.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        FieldValidator validator = new FieldValidator();
        // A minimum of zero lets a sequence with no relation elements pass validation.
        validator.setMinOccurs(0);
        desc.setValidator(validator);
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
        return LocationRelationSequence.class;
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
        // The descriptor itself acts as the validator, checking instances against its field
        // descriptors.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
