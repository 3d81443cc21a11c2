/*
 * Describes SchematicStatusDisplayPanelReportComplexType to Castor as an XML sequence. The
 * sequence holds variable and transformation elements, each of which may repeat, then a choice
 * group whose members appear inline, then width and height as int elements. The constructor builds
 * the field descriptors in that order and gives each one a default FieldValidator; the getters
 * return values that are fixed at that point or left unset. The animation descriptor subclasses
 * this one and runs this constructor through super(), so every field added here also belongs to
 * that descriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SchematicStatusDisplayPanelReportComplexTypeDescriptor.
 * 
 * Describes the sequence elements of SchematicStatusDisplayPanelReportComplexType for castor, one field per element.
 */
public class SchematicStatusDisplayPanelReportComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    /**
     * Not assigned anywhere in this class, so getXMLName on the report descriptor itself returns
     * null.
     */
    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SchematicStatusDisplayPanelReportComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // With a sequence compositor, the order of the blocks below is the order of the sequence.
        setCompositorAsSequence();
        //-- _variableList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType.class, "_variableList", "variable", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads the whole list as an array through getVariable, appends each
        // parsed item through addVariable, and makes each new item with the constructor reference.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SchematicStatusDisplayPanelReportComplexType, nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType>(SchematicStatusDisplayPanelReportComplexType::getVariable, SchematicStatusDisplayPanelReportComplexType::addVariable, nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType::new));
        temp.setMultivalued(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        // The validator is attached after addFieldDescriptor, but both calls act on the same temp
        // object, so the descriptor that was added still receives it.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _transformationList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TransformationFunctionComplexType.class, "_transformationList", "transformation", org.exolab.castor.xml.NodeType.Element);
        // transformation uses the same list pattern as variable: the getter returns an array, the
        // adder appends one item, and the constructor reference makes new items.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SchematicStatusDisplayPanelReportComplexType, nl.ixvodex.fews.castor.TransformationFunctionComplexType>(SchematicStatusDisplayPanelReportComplexType::getTransformation, SchematicStatusDisplayPanelReportComplexType::addTransformation, nl.ixvodex.fews.castor.TransformationFunctionComplexType::new));
        temp.setMultivalued(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _schematicStatusDisplayPanelReportComplexTypeChoice
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexTypeChoice.class, "_schematicStatusDisplayPanelReportComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        // The choice's own descriptor supplies the element names it stands for, because the XML
        // name given to this field is a placeholder that is not meant to match.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexTypeChoiceDescriptor());
        // The constructor reference supplies the choice object that holds whichever member is
        // read.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SchematicStatusDisplayPanelReportComplexType::getSchematicStatusDisplayPanelReportComplexTypeChoice, SchematicStatusDisplayPanelReportComplexType::setSchematicStatusDisplayPanelReportComplexTypeChoice, nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexTypeChoice::new));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _width
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_width", "width", org.exolab.castor.xml.NodeType.Element);
        // width is a primitive int, so the has test is what tells the handler whether a value was
        // ever set, since an unset int still reads as 0; unlike the optional handler in the
        // animation descriptor, no delete method is passed.
        temp.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(SchematicStatusDisplayPanelReportComplexType::getWidth, SchematicStatusDisplayPanelReportComplexType::hasWidth, SchematicStatusDisplayPanelReportComplexType::setWidth));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _height
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_height", "height", org.exolab.castor.xml.NodeType.Element);
        // height uses the same has-tested primitive handler as width.
        temp.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(SchematicStatusDisplayPanelReportComplexType::getHeight, SchematicStatusDisplayPanelReportComplexType::hasHeight, SchematicStatusDisplayPanelReportComplexType::setHeight));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Returns no parent descriptor; the animation descriptor does not override this, so it
        // inherits this null answer.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned, so this returns null; the animation descriptor reaches this
        // through its own fallback.
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this returns null.
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own type validator.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
