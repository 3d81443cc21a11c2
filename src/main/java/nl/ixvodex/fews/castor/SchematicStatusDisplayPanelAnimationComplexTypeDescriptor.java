/*
 * Maps the SchematicStatusDisplayPanelAnimationComplexType bean to XML for Castor. The constructor
 * registers one field descriptor per attribute or element, each binding an XML name in the fews
 * namespace to the bean's accessors, and the overridden methods report the class, names and
 * validator. The super() call runs the report descriptor's constructor first, so the report's
 * variable, transformation, choice, width and height fields are added to this same descriptor
 * before the animation fields. The private nsURI, xmlName and identity fields shadow the report
 * descriptor's fields of the same names, so each class answers from its own copies.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SchematicStatusDisplayPanelAnimationComplexTypeDescriptor.
 */
public class SchematicStatusDisplayPanelAnimationComplexTypeDescriptor extends nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexTypeDescriptor {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned in this class; getIdentity reads null here as its cue to defer to the report
     * descriptor.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SchematicStatusDisplayPanelAnimationComplexTypeDescriptor() {
        super();
        // Records the report descriptor as the parent type without copying its field descriptors
        // in; the report fields this descriptor already holds were added by super(), not by this
        // call.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexTypeDescriptor());
        // Assigned after super() because the report constructor sets only its own private nsURI,
        // which this class's getNameSpaceURI never reads.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SchematicStatusDisplayPanelAnimationComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _id
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", 
                org.exolab.castor.xml.NodeType.Attribute);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SchematicStatusDisplayPanelAnimationComplexType::getId, SchematicStatusDisplayPanelAnimationComplexType::setId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        // This appends to the same field list that already holds the report fields added by
        // super().
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _fileName
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileName", "fileName", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SchematicStatusDisplayPanelAnimationComplexType::getFileName, SchematicStatusDisplayPanelAnimationComplexType::setFileName));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _movieFrameDurationMillis
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_movieFrameDurationMillis", "movieFrameDurationMillis", 
                org.exolab.castor.xml.NodeType.Element);
        // movieFrameDurationMillis is a primitive int, which cannot be null, so besides the getter
        // and setter the handler also gets the has test and the delete method; these let it tell a
        // value that was never set apart from 0, and clear it again.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SchematicStatusDisplayPanelAnimationComplexType::getMovieFrameDurationMillis,
                SchematicStatusDisplayPanelAnimationComplexType::hasMovieFrameDurationMillis,
                SchematicStatusDisplayPanelAnimationComplexType::setMovieFrameDurationMillis,
                SchematicStatusDisplayPanelAnimationComplexType::deleteMovieFrameDurationMillis));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _relativePeriod
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_relativePeriod", "relativePeriod", 
                org.exolab.castor.xml.NodeType.Element);
        // For a complex child the third argument is a constructor reference, which gives the
        // handler a fresh RelativePeriodComplexType to fill when the element is read.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SchematicStatusDisplayPanelAnimationComplexType::getRelativePeriod, SchematicStatusDisplayPanelAnimationComplexType::setRelativePeriod,
                nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _timeStep
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepComplexType.class, "_timeStep", "timeStep", 
                org.exolab.castor.xml.NodeType.Element);
        // timeStep follows the same pattern, with TimeStepComplexType::new making the child
        // object.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SchematicStatusDisplayPanelAnimationComplexType::getTimeStep, SchematicStatusDisplayPanelAnimationComplexType::setTimeStep,
                nl.ixvodex.fews.castor.TimeStepComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- SchematicStatusDisplayPanelAnimationComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Null tells Castor that no access mode is set for this class.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never set here, so this branch always runs and the answer comes from the
        // report descriptor's getIdentity.
        if (identity == null) {
            return super.getIdentity();
        }
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        // Names the bean class whose getters and setters the field handlers above call.
        return nl.ixvodex.fews.castor.SchematicStatusDisplayPanelAnimationComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        // Returns the name set in the constructor; the report descriptor's separate xmlName is not
        // read here.
        return xmlName;
    }

}
