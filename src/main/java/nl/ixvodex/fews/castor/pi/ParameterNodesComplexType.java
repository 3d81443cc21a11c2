/*
 * Keeps an ordered, growable list of ParameterNodeComplexType entries and exposes it through
 * indexed, array and enumeration accessors for Castor XML binding. The list is created empty in
 * the constructor and is the only state. Every add, set, remove and clear goes straight to it.
 * ParameterNodesComplexTypeDescriptor maps it to repeated parameterNode elements through
 * getParameterNode and addParameterNode.
 */
package nl.ixvodex.fews.castor.pi;

public class ParameterNodesComplexType implements java.io.Serializable {
    /**
     * Raw ArrayList holding the nodes in insertion order; the casts on read rely on the typed
     * methods being the only way elements are added.
     */
    private java.util.ArrayList _parameterNodeList;

    public ParameterNodesComplexType() {
        super();
        _parameterNodeList = new java.util.ArrayList<>();
    }

    public void addParameterNode(ParameterNodeComplexType vParameterNode) throws IndexOutOfBoundsException {
        _parameterNodeList.add(vParameterNode);
    }
    /**
     * ArrayList accepts an index from 0 through size, so inserting at size appends; a larger or
     * negative index throws IndexOutOfBoundsException.
     */
    public void addParameterNode(int index, ParameterNodeComplexType vParameterNode) throws IndexOutOfBoundsException {
        _parameterNodeList.add(index, vParameterNode);
    }
    public void clearParameterNode() {
        _parameterNodeList.clear();
    }
    /**
     * Backed by a live iterator over the list, so changing the list while enumerating typically
     * ends in ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateParameterNode() {
        return new org.exolab.castor.util.IteratorEnumeration(_parameterNodeList.iterator());
    }
    public ParameterNodeComplexType getParameterNode(int index) throws IndexOutOfBoundsException {
        // Negative indices are rejected here, and any index at or beyond the list size is rejected
        // by ArrayList.get, so both end in IndexOutOfBoundsException.
        if (index < 0 || index > _parameterNodeList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (ParameterNodeComplexType) _parameterNodeList.get(index);
    }
    /**
     * Copies the element references into a new array, so resizing or reordering the array leaves
     * the list unchanged, but the node objects themselves are shared.
     */
    public ParameterNodeComplexType[] getParameterNode() {
        int size = _parameterNodeList.size();
        ParameterNodeComplexType[] mArray = new ParameterNodeComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ParameterNodeComplexType) _parameterNodeList.get(index);
        }
        return mArray;
    }
    public int getParameterNodeCount() {
        return _parameterNodeList.size();
    }
    public boolean isValid() {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }
    /**
     * Uses the elements' equals and removes only the first match; returns false when nothing
     * matches.
     */
    public boolean removeParameterNode(ParameterNodeComplexType vParameterNode) {
        return _parameterNodeList.remove(vParameterNode);
    }
    public void setParameterNode(int index, ParameterNodeComplexType vParameterNode) throws IndexOutOfBoundsException {
        if (index < 0 || index > _parameterNodeList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _parameterNodeList.set(index, vParameterNode);
    }
    /**
     * The list is cleared before copying, so a null array throws NullPointerException after the
     * old entries are already gone; null elements in the array are stored as they are.
     */
    public void setParameterNode(ParameterNodeComplexType[] sParameterNodeArray) {
        _parameterNodeList.clear();
        for (int i = 0; i < sParameterNodeArray.length; i++) {
            _parameterNodeList.add(sParameterNodeArray[i]);
        }
    }
    public static ParameterNodesComplexType unmarshalParameterNodesComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ParameterNodesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ParameterNodesComplexType.class, reader);
    }
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
