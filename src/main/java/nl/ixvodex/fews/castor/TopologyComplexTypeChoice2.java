package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Wrapper around a single item. TopologyComplexType keeps a list of these wrappers.
 */
public class TopologyComplexTypeChoice2 implements Serializable {

    /**
     * Null until set. No presence flag is needed because null means absent.
     */
    private TopologyComplexTypeChoice2Item topologyComplexTypeChoice2Item;


    public TopologyComplexTypeChoice2() {
        super();
    }


    /**
     * Returns the value of field 'topologyComplexTypeChoice2Item'
     * .
     * 
     * @return TopologyComplexTypeChoice2Item
     * @return the value of field 'topologyComplexTypeChoice2Item'
     * .
     */
    public TopologyComplexTypeChoice2Item getTopologyComplexTypeChoice2Item(
    ) {
        return this.topologyComplexTypeChoice2Item;
    }


    /**
     * Method isValid
     * 
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        try {
            // Any ValidationException, including one raised for the nested item, yields false.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }


    /**
     * Method marshal
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the graph being marshaled don't match the
     * schema
     * @throws org.exolab.castor.xml.ValidationException if the
     * object being marshaled is well-formed, but  is invalid
     * according to the schema
     */
    public void marshal(
            java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Marshals the wrapper together with its item as part of the same graph.
        Marshaller.marshal(this, out);
    }


    /**
     * Method marshal
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the graph being marshaled don't match the
     * schema
     * @throws org.exolab.castor.xml.ValidationException if the
     * object being marshaled is well-formed, but  is invalid
     * according to the schema
     */
    public void marshal(
            org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }


    /**
     * Sets the value of field 'topologyComplexTypeChoice2Item'.
     * 
     * @param topologyComplexTypeChoice2Item the value of field
     * 'topologyComplexTypeChoice2Item'.
     */
    public void setTopologyComplexTypeChoice2Item(
            TopologyComplexTypeChoice2Item topologyComplexTypeChoice2Item) {
        // Replaces the item reference. Passing null removes it.
        this.topologyComplexTypeChoice2Item = topologyComplexTypeChoice2Item;
    }


    /**
     * Method unmarshalTopologyComplexTypeChoice2
     * 
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return TopologyComplexTypeChoice2
     */
    public static TopologyComplexTypeChoice2 unmarshalTopologyComplexTypeChoice2(
            java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static factory that reads a wrapper from XML.
        return (TopologyComplexTypeChoice2) Unmarshaller.unmarshal(TopologyComplexTypeChoice2.class, reader);
    }


    /**
     * Method validate
     * 
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        // Validates through Castor's Validator against the registered descriptors.
        validator.validate(this);
    }

}
