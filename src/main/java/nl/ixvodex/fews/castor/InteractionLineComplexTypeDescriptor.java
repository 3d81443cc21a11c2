/*
 * Maps InteractionLineComplexType to XML as a sequence of two required parts. The fields of a
 * ScatterPlotLineElements group are laid out directly inside this element, followed by a
 * referencePoints child element. The constructor builds both field descriptors, each with a
 * handler made from the type's getter and setter and the part's constructor. Each also gets a
 * FieldValidator that requires one occurrence; getValidator returns the descriptor itself, so
 * validation runs those per-field checks.
 */
package nl.ixvodex.fews.castor;

public class InteractionLineComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Also assigned to the referencePoints child, so the child shares this element's namespace.
     */
    private java.lang.String nsURI= "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName= "InteractionLineComplexType";

    /**
     * Never set in the constructor, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

      public InteractionLineComplexTypeDescriptor() {
        super();
        // Child order follows the order of addFieldDescriptor calls: the inline group first, then
        // referencePoints. Swapping the two blocks changes the expected element order.
        setCompositorAsSequence();
        java.lang.reflect.Field             castorInternalJavaMemberField=null;
        org.exolab.castor.mapping.FieldHandler  castorInternalHandler=null;
        org.exolab.castor.mapping.FieldDescriptor castorInternalFieldDescriptor=null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl castorInternalDescriptor=null;
        org.exolab.castor.xml.FieldValidator castorInternalFieldValidator=null;

      //-- initialization code for member variable descriptors
    //-- _scatterPlotLineElements
    {
        // A placeholder name. Because the field is a container, its class's own fields are written
        // directly in this element with no wrapper element of this name.
        castorInternalDescriptor= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScatterPlotLineElements.class, "_scatterPlotLineElements",
            "-error-if-this-is-used-",  org.exolab.castor.xml.NodeType.Element);
        // ScatterPlotLineElements::new gives the handler a way to create the group object when
        // none is set yet.
        org.exolab.castor.xml.XmlFieldGetterSetterNewInstance castorInternalFieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.InteractionLineComplexType::getScatterPlotLineElements , nl.ixvodex.fews.castor.InteractionLineComplexType::setScatterPlotLineElements, nl.ixvodex.fews.castor.ScatterPlotLineElements::new );
        castorInternalDescriptor.setHandler(castorInternalFieldHandler);
        
            castorInternalDescriptor.setContainer(true);
            // Supplies the group's own descriptor, which defines the fields that appear inline.
            castorInternalDescriptor.setClassDescriptor(new nl.ixvodex.fews.castor.ScatterPlotLineElementsDescriptor());
        
        // Required, and at 862 given a minimum of one, so validation fails when the group is null.
        castorInternalDescriptor.setRequired(true);
            castorInternalDescriptor.setMultivalued(false);
            addFieldDescriptor(castorInternalDescriptor);
    
            //-- validation code for: _scatterPlotLineElements
                castorInternalFieldValidator =new org.exolab.castor.xml.FieldValidator();
        castorInternalFieldValidator.setMinOccurs(1);
        castorInternalDescriptor.setValidator(castorInternalFieldValidator);
    }
    
    //-- _referencePoints
    {
        castorInternalDescriptor= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReferencePointsComplexType.class, "_referencePoints",
            "referencePoints",  org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.xml.XmlFieldGetterSetterNewInstance castorInternalFieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.InteractionLineComplexType::getReferencePoints , nl.ixvodex.fews.castor.InteractionLineComplexType::setReferencePoints, nl.ixvodex.fews.castor.ReferencePointsComplexType::new );
        castorInternalDescriptor.setHandler(castorInternalFieldHandler);
        // Field initializers run after super() returns and before the rest of this body, so nsURI
        // already holds the namespace here.
        castorInternalDescriptor.setNameSpaceURI(nsURI);
        
        castorInternalDescriptor.setRequired(true);
            castorInternalDescriptor.setMultivalued(false);
            addFieldDescriptor(castorInternalDescriptor);
    
            //-- validation code for: _referencePoints
                castorInternalFieldValidator =new org.exolab.castor.xml.FieldValidator();
        // A referencePoints element must be present; only a single one is mapped because the field
        // is not multivalued.
        castorInternalFieldValidator.setMinOccurs(1);
        castorInternalDescriptor.setValidator(castorInternalFieldValidator);
    }
}

    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return identity;
    }

    public java.lang.Class getJavaClass()
    {
        // Binds the descriptor to InteractionLineComplexType, whose accessors the handlers above
        // call.
        return nl.ixvodex.fews.castor.InteractionLineComplexType.class;
    }

    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // Returns itself as the validator, so validating an instance applies both
        // minimum-occurrence checks.
        return this;
    }

    public java.lang.String getXMLName()
    {
        return xmlName;
    }

}
