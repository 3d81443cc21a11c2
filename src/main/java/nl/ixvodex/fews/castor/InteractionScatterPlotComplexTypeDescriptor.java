/*
 * Maps InteractionScatterPlotComplexType to XML as a sequence of three parts. First comes an
 * optional inline group whose fields come from InteractionScatterPlotComplexTypeSequence, then an
 * optional dataLine element, then a required inline ScatterPlotElements group. The constructor
 * builds one descriptor per part, with handlers from the type's getters and setters and each
 * part's constructor, and a FieldValidator for each. The two groups carry their own class
 * descriptors, so their fields are read and written directly inside this element.
 */
package nl.ixvodex.fews.castor;

public class InteractionScatterPlotComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI= "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName= "InteractionScatterPlotComplexType";

    /**
     * Never assigned, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

      public InteractionScatterPlotComplexTypeDescriptor() {
        super();
        // Descriptors are added in sequence order: first group, dataLine, second group. Reordering
        // the blocks below changes the expected element order.
        setCompositorAsSequence();
        java.lang.reflect.Field             castorInternalJavaMemberField=null;
        org.exolab.castor.mapping.FieldHandler  castorInternalHandler=null;
        org.exolab.castor.mapping.FieldDescriptor castorInternalFieldDescriptor=null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl castorInternalDescriptor=null;
        org.exolab.castor.xml.FieldValidator castorInternalFieldValidator=null;

      //-- initialization code for member variable descriptors
    //-- _interactionScatterPlotComplexTypeSequence
    {
        // A container with a placeholder name: the group's fields appear inline, and no element
        // with this name is written.
        castorInternalDescriptor= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InteractionScatterPlotComplexTypeSequence.class, "_interactionScatterPlotComplexTypeSequence",
            "-error-if-this-is-used-",  org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.xml.XmlFieldGetterSetterNewInstance castorInternalFieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.InteractionScatterPlotComplexType::getInteractionScatterPlotComplexTypeSequence , nl.ixvodex.fews.castor.InteractionScatterPlotComplexType::setInteractionScatterPlotComplexTypeSequence, nl.ixvodex.fews.castor.InteractionScatterPlotComplexTypeSequence::new );
        castorInternalDescriptor.setHandler(castorInternalFieldHandler);
        
            castorInternalDescriptor.setContainer(true);
            // Attaches the group's own descriptor, which lists the fields that appear inline.
            castorInternalDescriptor.setClassDescriptor(new nl.ixvodex.fews.castor.InteractionScatterPlotComplexTypeSequenceDescriptor());
        
            // Neither setRequired nor a minimum occurrence is set, so an instance with no sequence
            // group still validates.
            castorInternalDescriptor.setMultivalued(false);
            addFieldDescriptor(castorInternalDescriptor);
    
            //-- validation code for: _interactionScatterPlotComplexTypeSequence
                castorInternalFieldValidator =new org.exolab.castor.xml.FieldValidator();
        // This validator has default settings and adds no occurrence rule of its own.
        castorInternalDescriptor.setValidator(castorInternalFieldValidator);
    }
    
    //-- _dataLine
    {
        // A real child element named dataLine, not a container.
        castorInternalDescriptor= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DataLineComplexType.class, "_dataLine",
            "dataLine",  org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.xml.XmlFieldGetterSetterNewInstance castorInternalFieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.InteractionScatterPlotComplexType::getDataLine , nl.ixvodex.fews.castor.InteractionScatterPlotComplexType::setDataLine, nl.ixvodex.fews.castor.DataLineComplexType::new );
        castorInternalDescriptor.setHandler(castorInternalFieldHandler);
        // nsURI is already set here, because field initializers run before this constructor body
        // continues past super().
        castorInternalDescriptor.setNameSpaceURI(nsURI);
        
            // Like the first group, dataLine has no required flag or minimum, so it may be
            // omitted.
            castorInternalDescriptor.setMultivalued(false);
            addFieldDescriptor(castorInternalDescriptor);
    
            //-- validation code for: _dataLine
                castorInternalFieldValidator =new org.exolab.castor.xml.FieldValidator();
        castorInternalDescriptor.setValidator(castorInternalFieldValidator);
    }
    
    //-- _scatterPlotElements
    {
        // A second container, placed last in the sequence, whose fields also appear inline without
        // a wrapper element.
        castorInternalDescriptor= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScatterPlotElements.class, "_scatterPlotElements",
            "-error-if-this-is-used-",  org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.xml.XmlFieldGetterSetterNewInstance castorInternalFieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.InteractionScatterPlotComplexType::getScatterPlotElements , nl.ixvodex.fews.castor.InteractionScatterPlotComplexType::setScatterPlotElements, nl.ixvodex.fews.castor.ScatterPlotElements::new );
        castorInternalDescriptor.setHandler(castorInternalFieldHandler);
        
            castorInternalDescriptor.setContainer(true);
            castorInternalDescriptor.setClassDescriptor(new nl.ixvodex.fews.castor.ScatterPlotElementsDescriptor());
        
        // Required, with a minimum of one at 1188, so validation fails when scatterPlotElements is
        // null. This is the only mandatory part of this type.
        castorInternalDescriptor.setRequired(true);
            castorInternalDescriptor.setMultivalued(false);
            addFieldDescriptor(castorInternalDescriptor);
    
            //-- validation code for: _scatterPlotElements
                castorInternalFieldValidator =new org.exolab.castor.xml.FieldValidator();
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
        // No parent descriptor, so the three fields registered in the constructor are the whole
        // mapping.
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return identity;
    }

    public java.lang.Class getJavaClass()
    {
        // Binds the descriptor to InteractionScatterPlotComplexType, whose accessors the handlers
        // above use.
        return nl.ixvodex.fews.castor.InteractionScatterPlotComplexType.class;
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
        // Returns itself, so validating an instance applies the per-field validators set in the
        // constructor.
        return this;
    }

    public java.lang.String getXMLName()
    {
        return xmlName;
    }

}
