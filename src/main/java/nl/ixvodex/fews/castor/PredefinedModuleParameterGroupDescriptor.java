/*
 * Tells Castor how a PredefinedModuleParameterGroup maps to XML: a sequence in the fews namespace
 * that holds repeated moduleParameter elements, each of them a
 * PredefinedModuleParameterComplexType. The constructor registers that single list field. The
 * overridden getters return the namespace, the Java class and this descriptor as its own
 * validator. The XML name and prefix are never set, so their getters return null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PredefinedModuleParameterGroupDescriptor.
 * 
 * Describes the sequence elements of PredefinedModuleParameterGroup for castor, one field per element.
 */
public class PredefinedModuleParameterGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public PredefinedModuleParameterGroupDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // With a sequence compositor, the moduleParameter elements keep their declared order
        // within the group.
        setCompositorAsSequence();
        //-- _moduleParameterList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PredefinedModuleParameterComplexType.class, "_moduleParameterList", "moduleParameter", org.exolab.castor.xml.NodeType.Element);
        // The handler is given the list getter, the per-item adder and a constructor for new
        // items, so entries are added one at a time instead of the whole list being replaced.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<PredefinedModuleParameterGroup, nl.ixvodex.fews.castor.PredefinedModuleParameterComplexType>(PredefinedModuleParameterGroup::getModuleParameter, PredefinedModuleParameterGroup::addModuleParameter, nl.ixvodex.fews.castor.PredefinedModuleParameterComplexType::new));
        // Multivalued lets the element repeat, with each occurrence becoming one list entry.
        temp.setMultivalued(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        // This validator is attached after addFieldDescriptor, on the same descriptor object that
        // was registered above.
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
        // Null means the group has no parent descriptor to inherit fields from.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.PredefinedModuleParameterGroup.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returning itself means Castor validates group instances through this descriptor.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
