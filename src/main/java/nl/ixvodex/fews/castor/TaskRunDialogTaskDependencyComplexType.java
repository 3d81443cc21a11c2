package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TaskRunDialogTaskDependencyComplexType.
 */
public class TaskRunDialogTaskDependencyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _taskName;

    private java.util.ArrayList _vertexList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogTaskDependencyComplexType() {
        super();
        // Created here so vertex accessors never see null; an empty list means no vertex elements.
        _vertexList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vVertex
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addVertex(
            final nl.ixvodex.fews.castor.PixelPosition vVertex)
    throws java.lang.IndexOutOfBoundsException {
        // Appends in call order; vertex order is kept as given, and null and duplicate positions
        // are accepted.
        _vertexList.add(vVertex);
    }

    /**
     * 
     * 
     * @param index
     * @param vVertex
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addVertex(
            final int index,
            final nl.ixvodex.fews.castor.PixelPosition vVertex)
    throws java.lang.IndexOutOfBoundsException {
        _vertexList.add(index, vVertex);
    }

    public void clearVertex(
    ) {
        _vertexList.clear();
    }

    /**
     * Method enumerateVertex.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.PixelPosition elements
     */
    public java.util.Enumeration enumerateVertex(
    ) {
        // Walks the live list; modifying the vertices while enumerating makes the iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_vertexList.iterator());
    }

    /**
     * Returns the value of field 'taskName'.
     * 
     * @return the value of field 'TaskName'.
     */
    public java.lang.String getTaskName(
    ) {
        return this._taskName;
    }

    /**
     * Method getVertex.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.PixelPosition at the given index
     */
    public nl.ixvodex.fews.castor.PixelPosition getVertex(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _vertexList.size()) {
            // An index equal to the size passes this check; ArrayList.get then throws the same
            // exception type.
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.PixelPosition) _vertexList.get(index);
    }

    /**
     * Method getVertex.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i> that
     * the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.PixelPosition[] getVertex(
    ) {
        // The zero-length array makes toArray return a new PixelPosition array sized exactly to
        // the list, e.g. four vertices give length 4.
        nl.ixvodex.fews.castor.PixelPosition[] array = new nl.ixvodex.fews.castor.PixelPosition[0];
        return (nl.ixvodex.fews.castor.PixelPosition[]) this._vertexList.toArray(array);
    }

    /**
     * Method getVertexCount.
     * 
     * @return the size of this collection
     */
    public int getVertexCount(
    ) {
        return this._vertexList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeVertex.
     * 
     * @param vVertex
     * @return true if the object was removed from the collection.
     */
    public boolean removeVertex(
            final nl.ixvodex.fews.castor.PixelPosition vVertex) {
        // Uses equals to find the first matching vertex; returns false when none matches.
        boolean removed = _vertexList.remove(vVertex);
        return removed;
    }

    /**
     * Sets the value of field 'taskName'.
     * 
     * @param taskName the value of field 'taskName'.
     */
    public void setTaskName(
            final java.lang.String taskName) {
        this._taskName = taskName;
    }

    /**
     * 
     * 
     * @param index
     * @param vVertex
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setVertex(
            final int index,
            final nl.ixvodex.fews.castor.PixelPosition vVertex)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _vertexList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the vertex at that position without changing the count; an index equal to the
        // size is rejected by ArrayList.set.
        _vertexList.set(index, vVertex);
    }

    /**
     * 
     * 
     * @param vertexArray
     */
    public void setVertex(
            final nl.ixvodex.fews.castor.PixelPosition[] vertexArray) {
        //-- copy array
        _vertexList.clear();

        // Existing vertices were cleared first, so a null array throws NullPointerException with
        // the list already empty.
        for (int i = 0; i < vertexArray.length; i++) {
            _vertexList.add(vertexArray[i]);
        }
    }

    /**
     * Method unmarshalTaskRunDialogTaskDependencyComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType
     */
    public static nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType unmarshalTaskRunDialogTaskDependencyComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Returns a fresh instance read from the reader; the cast relies on Castor building the
        // requested class.
        return (nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
