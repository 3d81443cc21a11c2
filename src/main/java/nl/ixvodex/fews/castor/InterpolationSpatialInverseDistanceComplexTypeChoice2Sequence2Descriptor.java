/*
 * Tells Castor how the per-quadrant alternative maps to XML: two child elements in a fixed order
 * in the given namespace. The first element is the required numberOfPointsPerQuadrant, and the
 * second is the optional numberOfBackupPointsPerQuadrant. Each field descriptor binds an XML
 * element to the data class's accessors and to an integer type check.
 * InterpolationSpatialInverseDistanceComplexTypeChoice2Descriptor builds an instance of this class
 * for its second choice branch.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntegerValidator;

public class InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2Descriptor extends XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName;
    private XMLFieldDescriptor identity;

    public InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2Descriptor() {
        super();
        // Sequence compositor: the elements are expected in the order they are registered below,
        // numberOfPointsPerQuadrant before numberOfBackupPointsPerQuadrant.
        setCompositorAsSequence();
        FieldValidator fieldValidator;

        //-- _numberOfPointsPerQuadrant
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(int.class, "_numberOfPointsPerQuadrant", "numberOfPointsPerQuadrant", NodeType.Element);
        // The required-primitive handler takes the getter, the has-method and the setter; there is
        // no delete-method because this value is never cleared.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2::getNumberOfPointsPerQuadrant, InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2::hasNumberOfPointsPerQuadrant, InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2::setNumberOfPointsPerQuadrant));
        // Child elements are qualified with the same namespace as the class descriptor, so an
        // unqualified numberOfPointsPerQuadrant element would not match.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Together with minOccurs 1 below, an object whose hasNumberOfPointsPerQuadrant() is false
        // fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _numberOfPointsPerQuadrant
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            // No minimum or maximum is configured on this IntegerValidator, so it checks only that
            // the value is an integer.
            IntegerValidator pv = new IntegerValidator();
            fieldValidator.setValidator(pv);
        }
        desc.setValidator(fieldValidator);
        //-- _numberOfBackupPointsPerQuadrant
        desc = new XMLFieldDescriptorImpl(int.class, "_numberOfBackupPointsPerQuadrant", "numberOfBackupPointsPerQuadrant", NodeType.Element);
        // The optional handler also receives the delete-method, which lets Castor clear the backup
        // count's flag.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2::getNumberOfBackupPointsPerQuadrant, InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2::hasNumberOfBackupPointsPerQuadrant, InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2::setNumberOfBackupPointsPerQuadrant, InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2::deleteNumberOfBackupPointsPerQuadrant));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // setRequired is not called and no minOccurs is set, so the element may be absent and the
        // object still validates.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _numberOfBackupPointsPerQuadrant
        fieldValidator = new FieldValidator();
        {
            // Same unbounded integer check as the primary count.
            IntegerValidator pv = new IntegerValidator();
            fieldValidator.setValidator(pv);
        }
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass()
    {
        return InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2.class;
    }

    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    public TypeValidator getValidator()
    {
        return this;
    }

    public java.lang.String getXMLName()
    {
        return xmlName;
    }
}
