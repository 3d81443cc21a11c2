/*
 * Describes RegularGridComplexTypeChoice2Sequence to Castor: which Java list maps to which XML
 * element, in which namespace, and how values are read and written. The constructor registers
 * three multivalued element descriptors, z, zBottom and zTop, in that order under a sequence
 * compositor. Each uses a list handler given the sequence class's getter and add method for that
 * list. Each also gets a field validator that allows zero occurrences and checks values as
 * doubles. The overriding getters report the bound class, the namespace URI, and this object as
 * its own validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListPrimitiveFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class RegularGridComplexTypeChoice2SequenceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    private XMLFieldDescriptor identity;

    public RegularGridComplexTypeChoice2SequenceDescriptor() {
        super();
        // The sequence compositor ties the expected element order to the order in which the
        // descriptors are added below.
        setCompositorAsSequence();
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        // -- initialize element descriptors
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_zList",
                "z", org.exolab.castor.xml.NodeType.Element);
        // The handler reaches _zList only through the getZ and addZ methods of the sequence class,
        // so changing their signatures stops this constructor from compiling.
        handler = new XmlListPrimitiveFieldHandler<RegularGridComplexTypeChoice2Sequence, java.lang.Double>(RegularGridComplexTypeChoice2Sequence::getZ,
                RegularGridComplexTypeChoice2Sequence::addZ);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marked multivalued so z is treated as a repeating element, matching the list behind it.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        // -- validation code for: _zList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of 0 lets a document leave out z elements entirely; no maximum is set.
        fieldValidator.setMinOccurs(0);
        {
            final org.exolab.castor.xml.validators.DoubleValidator typeValidator1;
            // Each value must pass the double type check; no range bounds are configured on this
            // validator.
            typeValidator1 = new org.exolab.castor.xml.validators.DoubleValidator();
            fieldValidator.setValidator(typeValidator1);
            desc.setValidator(fieldValidator);
        }

        // zBottom is wired the same way as z, against _zBottomList and its own getter and add
        // method.
        desc = new XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_zBottomList", "zBottom",
                org.exolab.castor.xml.NodeType.Element);
        handler = new XmlListPrimitiveFieldHandler<RegularGridComplexTypeChoice2Sequence, java.lang.Double>(RegularGridComplexTypeChoice2Sequence::getZBottom,
                RegularGridComplexTypeChoice2Sequence::addZBottom);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        // -- validation code for: _zBottomList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        {
            final org.exolab.castor.xml.validators.DoubleValidator typeValidator2;
            typeValidator2 = new org.exolab.castor.xml.validators.DoubleValidator();
            fieldValidator.setValidator(typeValidator2);
            desc.setValidator(fieldValidator);
        }

        // zTop follows the same pattern and is added last, after z and zBottom.
        desc = new XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_zTopList", "zTop",
                org.exolab.castor.xml.NodeType.Element);
        handler = new XmlListPrimitiveFieldHandler<RegularGridComplexTypeChoice2Sequence, java.lang.Double>(RegularGridComplexTypeChoice2Sequence::getZTop,
                RegularGridComplexTypeChoice2Sequence::addZTop);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        // -- validation code for: _zTopList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        {
            final org.exolab.castor.xml.validators.DoubleValidator typeValidator3;
            typeValidator3 = new org.exolab.castor.xml.validators.DoubleValidator();
            fieldValidator.setValidator(typeValidator3);
            desc.setValidator(fieldValidator);
        }
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2Sequence.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        // This URI is the same one set on each field descriptor above, so the class and its
        // elements share one namespace.
        return this.nsURI;
    }

    /**
     * Returns itself, so Castor validates an instance with the field validators this descriptor
     * registered.
     */
    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return this.xmlName;
    }
}
