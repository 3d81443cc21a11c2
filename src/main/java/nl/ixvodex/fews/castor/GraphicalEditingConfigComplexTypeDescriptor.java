package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;

/**
 * Class GraphicalEditingConfigComplexTypeDescriptor.
 */
public class GraphicalEditingConfigComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName;


      //----------------/
     //- Constructors -/
    //----------------/

    public GraphicalEditingConfigComplexTypeDescriptor() {
        super();
        // Every element of this type is matched in this namespace. A document using another
        // namespace will not map to these fields.
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "GraphicalEditingConfigComplexType";
        
        
        //-- initialize element descriptors
        
        //-- setting order for all elements
        
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc   = null;
        org.exolab.castor.xml.FieldValidator _fieldValidator      = null;
        //-- _adjustShapeByDragging
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AdjustShapeByDraggingComplexType.class, "_adjustShapeByDragging", "adjustShapeByDragging", org.exolab.castor.xml.NodeType.Element);
        // When reading, the handler creates an empty AdjustShapeByDraggingComplexType through the
        // constructor reference before filling it.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(GraphicalEditingConfigComplexType::getAdjustShapeByDragging,
                GraphicalEditingConfigComplexType::setAdjustShapeByDragging, AdjustShapeByDraggingComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _adjustShapeByDragging
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(_fieldValidator);
        //-- _verticallyMoveTimeSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VerticallyMoveTimeSeriesComplexType.class, "_verticallyMoveTimeSeries", "verticallyMoveTimeSeries", org.exolab.castor.xml.NodeType.Element);
        // When reading, the handler creates a new VerticallyMoveTimeSeriesComplexType before
        // filling it.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(GraphicalEditingConfigComplexType::getVerticallyMoveTimeSeries,
                GraphicalEditingConfigComplexType::setVerticallyMoveTimeSeries,
                VerticallyMoveTimeSeriesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _verticallyMoveTimeSeries
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(_fieldValidator);
        //-- _interpolateBetweenTwoClickedValues
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_interpolateBetweenTwoClickedValues", "interpolateBetweenTwoClickedValues", org.exolab.castor.xml.NodeType.Element);
        // Presence is tracked through has and delete instead. This lets an absent element stay
        // absent rather than be read back as false.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(GraphicalEditingConfigComplexType::getInterpolateBetweenTwoClickedValues,
                GraphicalEditingConfigComplexType::hasInterpolateBetweenTwoClickedValues,
                GraphicalEditingConfigComplexType::setInterpolateBetweenTwoClickedValues,
                GraphicalEditingConfigComplexType::deleteInterpolateBetweenTwoClickedValues));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _interpolateBetweenTwoClickedValues
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          org.exolab.castor.xml.TypeValidator typeValidator;
          // Only accepts boolean literals for this element.
          typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
          _fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(_fieldValidator);
    } //-- nl.ixvodex.fews.castor.GraphicalEditingConfigComplexTypeDescriptor()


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
        // Null leaves the access mode to Castor's default.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends element defined in the XML Schema
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null means this type is not described as extending another type.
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
        return nl.ixvodex.fews.castor.GraphicalEditingConfigComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned in this class, so this returns null.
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
        // The descriptor acts as its own validator, checking the field validators attached above.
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
        return xmlName;
    }

}
