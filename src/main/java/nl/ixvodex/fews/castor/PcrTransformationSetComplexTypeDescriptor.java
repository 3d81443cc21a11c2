/*
 * Describes PcrTransformationSetComplexType: one id attribute and three child elements, areaMap,
 * definitions and pcrModel, in that order. All four fields are required with a minimum of one
 * occurrence, so a set lacking any of them fails validation. The child objects are created through
 * constructor references and described by their own descriptors, which links this descriptor to
 * PcrDefinitionsComplexTypeDescriptor and PcrModelDescriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PcrTransformationSetComplexTypeDescriptor: the XML form of PcrTransformationSetComplexType: the area map, the definitions of the variables and the model text of one set.
 */
public class PcrTransformationSetComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public PcrTransformationSetComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("PcrTransformationSetComplexType");
        // The sequence compositor makes the registration order below the element order: areaMap,
        // then definitions, then pcrModel. The id attribute is not part of the element sequence.
        setCompositorAsSequence();
        org.exolab.castor.xml.FieldValidator fieldValidator;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PcrTransformationSetComplexType::getId, PcrTransformationSetComplexType::setId));
        desc.setImmutable(true);
        desc.setRequired(true);
        desc.setMultivalued(false);
        // Required with minOccurs 1, so every set must carry an id.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _areaMap
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PcrAreaMapComplexType.class, "_areaMap", "areaMap", org.exolab.castor.xml.NodeType.Element);
        // The factory builds a fresh PcrAreaMapComplexType for the areaMap element before
        // setAreaMap stores it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PcrTransformationSetComplexType::getAreaMap, PcrTransformationSetComplexType::setAreaMap, nl.ixvodex.fews.castor.PcrAreaMapComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _definitions
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PcrDefinitionsComplexType.class, "_definitions", "definitions", org.exolab.castor.xml.NodeType.Element);
        // The definitions element becomes a PcrDefinitionsComplexType, whose descriptor in turn
        // expects dataExchange followed by the three variable lists.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PcrTransformationSetComplexType::getDefinitions, PcrTransformationSetComplexType::setDefinitions, nl.ixvodex.fews.castor.PcrDefinitionsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _pcrModel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PcrModel.class, "_pcrModel", "pcrModel", org.exolab.castor.xml.NodeType.Element);
        // pcrModel is the last required child, and PcrModel holds its text body.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PcrTransformationSetComplexType::getPcrModel, PcrTransformationSetComplexType::setPcrModel, nl.ixvodex.fews.castor.PcrModel::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.PcrTransformationSetComplexType.class;
    }
}
