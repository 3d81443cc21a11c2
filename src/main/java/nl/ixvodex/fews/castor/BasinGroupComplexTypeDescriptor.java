/*
 * Maps BasinGroupComplexType to XML for Castor: a required gridLocationId attribute, an optional
 * description attribute and one or more basin child elements. The basin elements hold
 * BasinComplexType items, whose own mapping appears in BasinComplexTypeDescriptor. The constructor
 * registers field descriptors with accessors and validators. The overrides report the bound class,
 * XML name and namespace.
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

public class BasinGroupComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "BasinGroupComplexType";
    /**
     * Never assigned, so getIdentity returns null; nsPrefix also stays null.
     */
    private XMLFieldDescriptor identity;

    public BasinGroupComplexTypeDescriptor() {
        super();
        // Sequence compositor: the order of the addFieldDescriptor calls below gives the expected
        // child order, and only basin is an element here.
        setCompositorAsSequence();



        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;

        //-- _gridLocationId
        desc = new XMLFieldDescriptorImpl(String.class, "_gridLocationId", "gridLocationId", NodeType.Attribute);
        // The String is replaced whole through setGridLocationId rather than changed in place.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(BasinGroupComplexType::getGridLocationId, BasinGroupComplexType::setGridLocationId) );
        // Required, and with minOccurs 1 below, a group without gridLocationId fails validation.
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _gridLocationId
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator gridLocationIdValidator = new StringValidator();
            // gridLocationId must be 1 to 64 characters, so "" fails and a 64-character id passes;
            // whitespace is kept and counted.
            gridLocationIdValidator.setMinLength(1);
            gridLocationIdValidator.setMaxLength(64);
            gridLocationIdValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(gridLocationIdValidator);
        }
        desc.setValidator(fieldValidator);


        //-- _description
        desc = new XMLFieldDescriptorImpl(String.class, "_description", "description", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(BasinGroupComplexType::getDescription, BasinGroupComplexType::setDescription) );
        // description is neither required nor given a minOccurs, so it may be left out.
        addFieldDescriptor(desc);

        //-- validation code for: _description
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator descriptionValidator = new StringValidator();
            // Only whitespace handling is set, with no length bounds.
            descriptionValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(descriptionValidator);
        }
        desc.setValidator(fieldValidator);


        //-- _basinList
        desc = new XMLFieldDescriptorImpl(BasinComplexType.class, "_basinList", "basin", NodeType.Element);
        // basin elements are bound through the list getter, the single-item adder addBasin and a
        // BasinComplexType constructor reference.
        desc.setHandler(new XmlListFieldHandler<BasinGroupComplexType, BasinComplexType>(BasinGroupComplexType::getBasin, BasinGroupComplexType::addBasin, BasinComplexType::new) );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _basinList
        fieldValidator = new FieldValidator();
        // A group needs at least one basin; no maximum is set.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);


    } //-- BasinGroupComplexTypeDescriptor()

    @Override
    public AccessMode getAccessMode() {
        // Null: no access mode is declared for this class.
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
        return BasinGroupComplexType.class;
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
        // Returns the descriptor itself as the type validator, so validation applies the field
        // validators set up in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
