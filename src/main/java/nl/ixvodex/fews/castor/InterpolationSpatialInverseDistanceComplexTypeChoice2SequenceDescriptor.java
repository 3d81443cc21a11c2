/*
 * Tells Castor how the point-count alternative maps to XML: two namespaced child elements in
 * order. numberOfPoints is required and numberOfBackupPoints is optional. Each field descriptor
 * ties an XML element name to the int-valued accessors of
 * InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence and attaches an occurrence rule
 * and an integer check. This descriptor is attached to the first branch of
 * InterpolationSpatialInverseDistanceComplexTypeChoice2Descriptor, which passes nested marshalling
 * and validation to it.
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

public class InterpolationSpatialInverseDistanceComplexTypeChoice2SequenceDescriptor extends XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName;
    private XMLFieldDescriptor identity;

    public InterpolationSpatialInverseDistanceComplexTypeChoice2SequenceDescriptor() {
        super();
        // Sequence compositor: numberOfPoints must come before numberOfBackupPoints in the XML.
        setCompositorAsSequence();
        FieldValidator fieldValidator;

        //-- _numberOfPoints
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(int.class, "_numberOfPoints", "numberOfPoints", NodeType.Element);
        // The handler reads the value through getNumberOfPoints and its set state through
        // hasNumberOfPoints. The default of 8 is therefore a value that may be present while still
        // reported as unset.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence::getNumberOfPoints, InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence::hasNumberOfPoints, InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence::setNumberOfPoints));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Because the field is required and minOccurs is 1, an instance on which setNumberOfPoints
        // was never called fails validate().
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _numberOfPoints
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            // The integer validator has no bounds set here, so 0 and negative counts pass.
            IntegerValidator pv = new IntegerValidator();
            fieldValidator.setValidator(pv);
        }
        desc.setValidator(fieldValidator);
        //-- _numberOfBackupPoints
        desc = new XMLFieldDescriptorImpl(int.class, "_numberOfBackupPoints", "numberOfBackupPoints", NodeType.Element);
        // The handler includes deleteNumberOfBackupPoints, so the optional count can be unset
        // again and not just overwritten.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence::getNumberOfBackupPoints, InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence::hasNumberOfBackupPoints, InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence::setNumberOfBackupPoints, InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence::deleteNumberOfBackupPoints));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // No required flag or minimum occurrence is applied, so an object without a backup count
        // still validates.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _numberOfBackupPoints
        fieldValidator = new FieldValidator();
        {
            // Only an unbounded integer check applies to the backup count.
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
        return InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence.class;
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
