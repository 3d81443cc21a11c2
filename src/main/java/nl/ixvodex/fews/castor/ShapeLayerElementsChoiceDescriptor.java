/*
 * Describes to Castor how ShapeLayerElementsChoice maps to XML elements in the fews namespace. The
 * constructor registers three element field descriptors in order, one boolean and two complex
 * types, each with a handler built from the choice class's accessor method references and each
 * given a field validator. The class is flagged as a choice compositor, so its fields are handled
 * as alternatives. The getters then report fixed class-level facts; prefix, XML name and identity
 * are never assigned here, so they stay null.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ShapeLayerElementsChoiceDescriptor.
 */
public class ShapeLayerElementsChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Class-level namespace; each field descriptor below sets the same URI separately.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShapeLayerElementsChoiceDescriptor() {
        super();


          //-- set compositor as choice
        setCompositorAsChoice();
        // Both local variables are reassigned for each field; each descriptor is handed to
        // addFieldDescriptor before the variable moves on, so the registered object keeps its
        // settings.
        XMLFieldDescriptorImpl                             fieldDescriptor          = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator           = null;
        XMLFieldDescriptorImpl                             elementDescriptor        = null;

        // A primitive boolean cannot be null, so the handler also takes the has and delete
        // methods, letting marshalling tell an unset flag from an explicit false.
        fieldDescriptor = new XMLFieldDescriptorImpl( java.lang.Boolean.TYPE, "_usedBySelectByMapItemTool", "usedBySelectByMapItemTool", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ShapeLayerElementsChoice::getUsedBySelectByMapItemTool, ShapeLayerElementsChoice::hasUsedBySelectByMapItemTool, ShapeLayerElementsChoice::setUsedBySelectByMapItemTool, ShapeLayerElementsChoice::deleteUsedBySelectByMapItemTool));
                fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
                fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        

                // The validator is attached after addFieldDescriptor; this works because the
                // registered descriptor is the same object, not a copy.
                fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          // Checks the element's content as a boolean value.
          org.exolab.castor.xml.validators.BooleanValidator typeValidator;
          typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
          fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // Besides getter and setter, the handler gets a constructor reference so an empty instance
        // can be created when the element is read.
        elementDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.SelectByMapItemLocationRelationComplexType.class, "_selectByMapItemLocationRelation", "selectByMapItemLocationRelation", org.exolab.castor.xml.NodeType.Element);
        elementDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(ShapeLayerElementsChoice::getSelectByMapItemLocationRelation, ShapeLayerElementsChoice::setSelectByMapItemLocationRelation, SelectByMapItemLocationRelationComplexType::new));
                        elementDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
                        elementDescriptor.setMultivalued(false);
        addFieldDescriptor(elementDescriptor);

                // A plain FieldValidator with no type validator, as the content is a complex type
                // with its own structure.
                elementDescriptor.setValidator(new org.exolab.castor.xml.FieldValidator());
        // Second complex alternative, wired the same way as the previous element.
        elementDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.SelectByMapItemAttributeEqualsComplexType.class, "_selectByMapItemAttributeEquals", "selectByMapItemAttributeEquals", org.exolab.castor.xml.NodeType.Element);
        elementDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(ShapeLayerElementsChoice::getSelectByMapItemAttributeEquals, ShapeLayerElementsChoice::setSelectByMapItemAttributeEquals, SelectByMapItemAttributeEqualsComplexType::new));
                        elementDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
                        elementDescriptor.setMultivalued(false);
        addFieldDescriptor(elementDescriptor);

                elementDescriptor.setValidator(new org.exolab.castor.xml.FieldValidator());
    }



    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Null here means no specific access mode is declared for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended XMLClassDescriptor
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null because the described class extends no other described class.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // Always null, since identity is never set; the class has no identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        // Ties this descriptor to the choice class whose methods the handlers call.
        return nl.ixvodex.fews.castor.ShapeLayerElementsChoice.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // Returns null because nsPrefix is only declared, never assigned.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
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
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor serves as its own type validator, applying the field validators
        // registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        // Null, as xmlName is never assigned in this class.
        return xmlName;
    }

}
