/*
 * Castor XML class descriptor for ScadaPanelComplexTypeChoiceItem, telling the marshaller and
 * unmarshaller how to map that item to XML. The constructor sets the namespace, marks the content
 * as a choice, and registers two single-valued element fields, textComponentBehaviourDefinition
 * and shapeComponentBehaviourDefinition. Each field gets an anonymous handler that reads and
 * writes through the item's own getter and setter and creates an empty child object while
 * unmarshalling. The remaining methods report fixed metadata for the class.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ScadaPanelComplexTypeChoiceItemDescriptor.
 */
public class ScadaPanelComplexTypeChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    /**
     * Only nsURI is assigned in this class; nsPrefix, xmlName and identity stay null, so their
     * getters return null.
     */
    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    //----------------/
    //- Constructors -/
    //----------------/

    public ScadaPanelComplexTypeChoiceItemDescriptor() {
        super();
        // The namespace is set on the class descriptor here, and separately on each field
        // descriptor below.
        nsURI = "http://www.ixvodex.nl/fews";
        // Under a choice compositor the two element fields registered below are alternatives
        // rather than a sequence.
        setCompositorAsChoice();
        // These three locals are reused for both fields, so each one is reassigned before it is
        // configured and added.
        XMLFieldDescriptorImpl desc = null;
        XMLFieldHandler handler = null;
        FieldValidator fieldValidator = null;
        //-- _textComponentBehaviourDefinition
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TextComponentBehaviourDefinitionComplexType.class, "_textComponentBehaviourDefinition", "textComponentBehaviourDefinition", NodeType.Element);
        // The handler links Castor's generic field access to the typed accessors, casting the
        // target object to ScadaPanelComplexTypeChoiceItem.
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                ScadaPanelComplexTypeChoiceItem target = (ScadaPanelComplexTypeChoiceItem) object;
                return target.getTextComponentBehaviourDefinition();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    ScadaPanelComplexTypeChoiceItem target = (ScadaPanelComplexTypeChoiceItem) object;
                    target.setTextComponentBehaviourDefinition((nl.ixvodex.fews.castor.TextComponentBehaviourDefinitionComplexType) value);
                } catch (Exception ex) {
                    // Any failure, such as a ClassCastException when the value has the wrong type,
                    // is rethrown as IllegalStateException carrying only the original exception's
                    // text.
                    throw new IllegalStateException(ex.toString());

                }
            }

            // The parent argument is ignored, and the unmarshaller receives a fresh empty child to
            // fill before setValue stores it.
            public Object newInstance(Object parent) {
                return new nl.ixvodex.fews.castor.TextComponentBehaviourDefinitionComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Not multivalued, so the element maps to one object reference rather than a list.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _textComponentBehaviourDefinition
        fieldValidator = new FieldValidator();
        // The validator is attached after addFieldDescriptor, which still works because desc is
        // the same object that was registered.
        desc.setValidator(fieldValidator);
        //-- _shapeComponentBehaviourDefinition
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ShapeComponentBehaviourDefinitionComplexType.class, "_shapeComponentBehaviourDefinition", "shapeComponentBehaviourDefinition", NodeType.Element);
        // This handler does the same for the shape definition, using the other getter, setter and
        // child type.
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                ScadaPanelComplexTypeChoiceItem target = (ScadaPanelComplexTypeChoiceItem) object;
                return target.getShapeComponentBehaviourDefinition();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    ScadaPanelComplexTypeChoiceItem target = (ScadaPanelComplexTypeChoiceItem) object;
                    target.setShapeComponentBehaviourDefinition((nl.ixvodex.fews.castor.ShapeComponentBehaviourDefinitionComplexType) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());

                }
            }

            public Object newInstance(Object parent) {
                return new nl.ixvodex.fews.castor.ShapeComponentBehaviourDefinitionComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _shapeComponentBehaviourDefinition
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // A null result means no access mode is declared for this class.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended ClassDescriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // There is no parent class descriptor, so no inherited fields are mapped.
        return null;
    }


    /**
     * Method getIdentity.
     *
     * @return the identity field descriptor
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }


    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoiceItem.class;
    }


    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }


    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }


    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor itself is returned as the type validator, so validation uses the field
        // descriptors and validators registered in the constructor.
        return this;
    }


    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        return xmlName;
    }


}
