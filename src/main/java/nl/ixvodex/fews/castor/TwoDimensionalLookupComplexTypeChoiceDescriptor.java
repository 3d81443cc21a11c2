/*
 * Tells Castor how to read and write a TwoDimensionalLookupComplexTypeChoice: a choice group with
 * one repeatable coefficientSet element in the fews namespace. It has no parent descriptor and no
 * identity field. The list handler reads all sets through getCoefficientSet, adds each parsed one
 * through addCoefficientSet, and creates empty sets with the coefficient-set constructor.
 * TwoDimensionalLookupComplexTypeDescriptor uses this descriptor for its container field.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlListFieldHandler;

/**
 * Class TwoDimensionalLookupComplexTypeChoiceDescriptor: the coefficient sets of twoDimensionalLookup.
 */
public class TwoDimensionalLookupComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public TwoDimensionalLookupComplexTypeChoiceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TwoDimensionalLookupComplexTypeChoice";
        // Choice compositor, although only one alternative, coefficientSet, is registered.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _coefficientSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType.class, "_coefficientSetList", "coefficientSet", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlListFieldHandler<TwoDimensionalLookupComplexTypeChoice, nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType>(
                (TwoDimensionalLookupComplexTypeChoice c) -> c.getCoefficientSet(), (TwoDimensionalLookupComplexTypeChoice c, nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType v) -> c.addCoefficientSet(v), nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        // Multivalued, so each coefficientSet element becomes one more list entry instead of
        // replacing a single value.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // With minOccurs 1, a choice holding no coefficient set fails validation.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Always null, since identity is never assigned.
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TwoDimensionalLookupComplexTypeChoice.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
