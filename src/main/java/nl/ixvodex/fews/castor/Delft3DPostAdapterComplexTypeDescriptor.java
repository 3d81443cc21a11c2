/*
 * Tells the Castor XML framework how a Delft3DPostAdapterComplexType maps to elements in the fews
 * namespace. The constructor registers one field descriptor per child element. Each descriptor
 * gets a handler built from the type's own accessor method references, plus a field validator. The
 * overridden getters report the described class, namespace URI and XML name, and the handlers read
 * and fill the instance's fields while marshalling and unmarshalling.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

/**
 * Descriptor for Delft3DPostAdapterComplexType. Because of the sequence compositor, mapOutput,
 * timeSeriesOutput, the runCommand elements and invertTimeStamp come in this order.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class Delft3DPostAdapterComplexTypeDescriptor extends XMLClassDescriptorImpl {
    // Never assigned, so getNameSpacePrefix returns null.
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "Delft3DPostAdapterComplexType";
    // Never assigned either, so getIdentity reports that the class has no identity field.
    private XMLFieldDescriptor identity;

    public Delft3DPostAdapterComplexTypeDescriptor() {
        super();
        // Reordering the addFieldDescriptor calls below changes the element order that this
        // sequence expects.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        desc = new XMLFieldDescriptorImpl(Delft3DMapStackOutputComplexType.class, "_mapOutput", "mapOutput", NodeType.Element);
        // The handler is given the getter, the setter and the no-argument constructor, so a
        // mapOutput child can be created as a new instance and stored through setMapOutput.
        handler = (new XmlFieldGetterSetterNewInstance(Delft3DPostAdapterComplexType::getMapOutput, Delft3DPostAdapterComplexType::setMapOutput, Delft3DMapStackOutputComplexType::new));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        // This validator sets no type or occurrence rule of its own; it only attaches to the
        // mapOutput descriptor before desc is reassigned.
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(Delft3DTimeSeriesOutputComplexType.class, "_timeSeriesOutput", "timeSeriesOutput", NodeType.Element);
        handler = (new XmlFieldGetterSetterNewInstance(Delft3DPostAdapterComplexType::getTimeSeriesOutput, Delft3DPostAdapterComplexType::setTimeSeriesOutput, Delft3DTimeSeriesOutputComplexType::new));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        // Every runCommand element is appended; the commands run in this order.
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_runCommandList", "runCommand", NodeType.Element);
        // Reads go through getRunCommand, which copies the list into a new array, so an empty list
        // yields a zero-length array; writes go through addRunCommand, so no element overwrites
        // another.
        handler = (new XmlListFieldHandler<Delft3DPostAdapterComplexType, String>(Delft3DPostAdapterComplexType::getRunCommand, Delft3DPostAdapterComplexType::addRunCommand));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        // Zero occurrences are allowed, so a post adapter with no runCommand element is valid and
        // keeps an empty list.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(boolean.class, "_invertTimeStamp", "invertTimeStamp", NodeType.Element);
        // invertTimeStamp is a primitive boolean and cannot be null, so its presence is tracked
        // separately. setInvertTimeStamp raises the has flag and deleteInvertTimeStamp clears it,
        // which lets hasInvertTimeStamp tell an absent element from an explicit false.
        handler = (new XmlOptionalPrimitiveFieldGetterSetter(Delft3DPostAdapterComplexType::getInvertTimeStamp, Delft3DPostAdapterComplexType::hasInvertTimeStamp, Delft3DPostAdapterComplexType::setInvertTimeStamp, Delft3DPostAdapterComplexType::deleteInvertTimeStamp));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        { //-- local scope
            // Checks the element text as a boolean value before setInvertTimeStamp receives it.
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        // Null: no access mode is specified for this class.
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Null: this described type extends no other described type.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return Delft3DPostAdapterComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // Returns the descriptor itself as the type validator, so the field validators attached in
        // the constructor are applied when an instance is checked.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
