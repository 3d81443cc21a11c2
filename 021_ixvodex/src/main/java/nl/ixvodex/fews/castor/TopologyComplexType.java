/*
 * Holds a topology: an enableAutoRun flag and an ordered list of NodesComplexType entries, read
 * and written as XML through Castor. The flag defaults to true, with a has-flag recording whether
 * it was given. The node list is created in the constructor, never reassigned and only cleared or
 * refilled, so it is never null. Getters cast elements back to NodesComplexType, which holds
 * because the add and set methods accept only that type.
 */
package nl.ixvodex.fews.castor;

public class TopologyComplexType implements java.io.Serializable {
    /**
     * Defaults to true, so getEnableAutoRun returns true when nothing was set; hasEnableAutoRun
     * shows whether that true was explicit.
     */
    private boolean _enableAutoRun = true;
    private boolean _has_enableAutoRun;
    private java.util.ArrayList _nodesList;

    public TopologyComplexType() {
        super();
        this._nodesList = new java.util.ArrayList();
    }

    public void addNodes(nl.ixvodex.fews.castor.NodesComplexType vNodes)
        throws java.lang.IndexOutOfBoundsException
    {
        this._nodesList.add(vNodes);
    } //-- void addNodes(nl.ixvodex.fews.castor.NodesComplexType) 

    /**
     * Inserts at index and shifts later nodes right; with 2 nodes, index 2 appends and index 3
     * throws IndexOutOfBoundsException from ArrayList.
     */
    public void addNodes(int index, nl.ixvodex.fews.castor.NodesComplexType vNodes)
        throws java.lang.IndexOutOfBoundsException
    {
        this._nodesList.add(index, vNodes);
    } //-- void addNodes(int, nl.ixvodex.fews.castor.NodesComplexType) 

    public void clearNodes()
    {
        this._nodesList.clear();
    } //-- void clearNodes() 

    /**
     * Lowers only the has-flag: after setEnableAutoRun(false) then deleteEnableAutoRun,
     * getEnableAutoRun still returns false while hasEnableAutoRun returns false.
     */
    public void deleteEnableAutoRun()
    {
        this._has_enableAutoRun= false;
    } //-- void deleteEnableAutoRun()

    /**
     * Backed by a live iterator, so changing the node list mid-enumeration may raise
     * ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateNodes()
    {
        return new org.exolab.castor.util.IteratorEnumeration(this._nodesList.iterator());
    } //-- java.util.Enumeration enumerateNodes() 

    public boolean getEnableAutoRun()
    {
        return this._enableAutoRun;
    } //-- boolean getEnableAutoRun()

    /**
     * Indexes below 0 or above size fail here; size itself passes and ArrayList.get then throws,
     * so every out-of-range index ends in IndexOutOfBoundsException.
     */
    public nl.ixvodex.fews.castor.NodesComplexType getNodes(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._nodesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.NodesComplexType) _nodesList.get(index);
    } //-- nl.ixvodex.fews.castor.NodesComplexType getNodes(int) 

    /**
     * Copies the current references into a fresh array; edits to the array do not reach the list.
     */
    public nl.ixvodex.fews.castor.NodesComplexType[] getNodes()
    {
        int size = this._nodesList.size();
        nl.ixvodex.fews.castor.NodesComplexType[] mArray = new nl.ixvodex.fews.castor.NodesComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.NodesComplexType) _nodesList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.NodesComplexType[] getNodes() 

    public int getNodesCount()
    {
        return this._nodesList.size();
    } //-- int getNodesCount() 

    public boolean hasEnableAutoRun()
    {
        return this._has_enableAutoRun;
    } //-- boolean hasEnableAutoRun()

    public boolean isValid()
    {
        try {
            this.validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {

        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {

        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Removes the first node equal to the argument by its equals and returns whether anything was
     * removed.
     */
    public boolean removeNodes(nl.ixvodex.fews.castor.NodesComplexType vNodes)
    {
        boolean removed = _nodesList.remove(vNodes);
        return removed;
    } //-- boolean removeNodes(nl.ixvodex.fews.castor.NodesComplexType) 

    /**
     * Raises the has-flag with the value, so setEnableAutoRun(true) is recorded as present even
     * though true is the default.
     */
    public void setEnableAutoRun(boolean enableAutoRun)
    {
        this._enableAutoRun = enableAutoRun;
        this._has_enableAutoRun = true;
    } //-- void setEnableAutoRun(boolean)

    /**
     * Replaces the node at index without shifting; index equal to size passes the check and
     * ArrayList.set then throws IndexOutOfBoundsException.
     */
    public void setNodes(int index, nl.ixvodex.fews.castor.NodesComplexType vNodes)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._nodesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._nodesList.set(index, vNodes);
    } //-- void setNodes(int, nl.ixvodex.fews.castor.NodesComplexType) 

    /**
     * Clears first and then copies each element, so a null array throws NullPointerException after
     * the list is already empty.
     */
    public void setNodes(nl.ixvodex.fews.castor.NodesComplexType[] nodesArray)
    {
        //-- copy array
        _nodesList.clear();
        
        for (int i = 0; i < nodesArray.length; i++) {
            this._nodesList.add(nodesArray[i]);
        }
    } //-- void setNodes(nl.ixvodex.fews.castor.NodesComplexType[]) 

    /**
     * Reads a topology from the XML in the reader through Castor's Unmarshaller.
     */
    public static nl.ixvodex.fews.castor.TopologyComplexType unmarshalTopologyComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.TopologyComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TopologyComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.TopologyComplexType unmarshalTopologyComplexType(java.io.Reader) 

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate()

}
