/*
 * Maps BasinComplexType to XML for Castor: a required locationId attribute, an optional name
 * attribute and one or more cellPoints child elements holding PointPositionComplexType items. Each
 * field's descriptor pairs accessors on the bound class with a validator. The overrides report the
 * class, XML name and namespace that Castor uses when reading, writing or validating a basin.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class BasinComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "BasinComplexType";
    /**
     * Never assigned, so getIdentity returns null; nsPrefix likewise stays null.
     */
    private XMLFieldDescriptor identity;

    public BasinComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();



        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;

        //-- _locationId
        desc = new XMLFieldDescriptorImpl(String.class, "_locationId", "locationId", NodeType.Attribute);
        // The String is set whole through setLocationId rather than changed in place.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(BasinComplexType::getLocationId, BasinComplexType::setLocationId) );
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _locationId
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator locationIdValidator = new StringValidator();
            // locationId must be 1 to 64 characters; with whitespace preserved, " x " counts as 3,
            // and an empty id fails.
            locationIdValidator.setMinLength(1);
            locationIdValidator.setMaxLength(64);
            locationIdValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(locationIdValidator);
        }
        desc.setValidator(fieldValidator);


        //-- _name
        desc = new XMLFieldDescriptorImpl(String.class, "_name", "name", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(BasinComplexType::getName, BasinComplexType::setName) );
        // Unlike locationId, name has no setRequired call and its validator sets no minOccurs, so
        // a basin may omit it.
        addFieldDescriptor(desc);

        //-- validation code for: _name
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator nameValidator = new StringValidator();
            // Only whitespace handling is set, with no length bounds.
            nameValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(nameValidator);
        }
        desc.setValidator(fieldValidator);


        //-- _cellPointsList
        desc = new XMLFieldDescriptorImpl(PointPositionComplexType.class, "_cellPointsList", "cellPoints", NodeType.Element);
        // cellPoints elements map to the class's list through the list getter, the single-item
        // adder addCellPoints and a PointPositionComplexType constructor reference.
        desc.setHandler(new XmlListFieldHandler<BasinComplexType, PointPositionComplexType>(BasinComplexType::getCellPoints, BasinComplexType::addCellPoints, PointPositionComplexType::new) );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _cellPointsList
        fieldValidator = new FieldValidator();
        // A basin needs at least one cellPoints element; no maximum is set.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);


    } //-- BasinComplexTypeDescriptor()

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Null: no parent descriptor, so these three fields are the full content.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return BasinComplexType.class;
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
        // The descriptor serves as its own type validator, so validating a basin applies the field
        // validators attached in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
