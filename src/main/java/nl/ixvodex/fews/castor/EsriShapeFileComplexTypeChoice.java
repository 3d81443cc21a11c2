package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Holds the shape list and shapeIdFunction for a shape file. The list is created at declaration,
 * so it is never null.
 */
public class EsriShapeFileComplexTypeChoice implements java.io.Serializable {
	private java.util.ArrayList _shapeList = new ArrayList();
	private String _shapeIdFunction;

	/**
	 * Appends at the end. Null and duplicate shapes are accepted.
	 */
	public void addShape(EsriShapeComplexType vShape) throws IndexOutOfBoundsException {
		this._shapeList.add(vShape);
	}

	/**
	 * The index may range from 0 to the current size inclusive. ArrayList throws
	 * IndexOutOfBoundsException outside that range.
	 */
	public void addShape(int index, EsriShapeComplexType vShape)
			throws IndexOutOfBoundsException {

		this._shapeList.add(index, vShape);
	}

	public void clearShape() {
		this._shapeList.clear();
	}

	public java.util.Enumeration enumerateShape() {
		return new org.exolab.castor.util.IteratorEnumeration(
				this._shapeList.iterator());
	}

	/**
	 * @param index
	 * @throws IndexOutOfBoundsException
	 * @return EsriShapeComplexType
	 */
	public EsriShapeComplexType getShape(int index)
			throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > this._shapeList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (EsriShapeComplexType) this._shapeList.get(index);
	}

	/**
	 * Method getShape. Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public EsriShapeComplexType[] getShape() {
		// Copies into a new array. Changes to the array do not touch the list, but the shape
		// objects are shared.
		int size = this._shapeList.size();
		EsriShapeComplexType[] mArray = new EsriShapeComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (EsriShapeComplexType) this._shapeList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getShapeCount.
	 * 
	 * @return the size of this collection
	 */
	public int getShapeCount() {
		return this._shapeList.size();
	}

	/**
	 * Returns the value of field 'shapeIdFunction'.
	 * 
	 * @return the value of field 'shapeIdFunction'.
	 */
	public String getShapeIdFunction() {
		return this._shapeIdFunction;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Reports validity only. The reason for a failure is dropped with the caught exception.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according
	 *         to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown
	 *         during marshaling
	 */
	public void marshal(ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * @param vShape
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeShape(EsriShapeComplexType vShape) {
        // Removal uses equals and removes only the first matching shape.
        return _shapeList.remove(vShape);
	}

	public void setShape(int index, EsriShapeComplexType vShape)
			throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > this._shapeList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._shapeList.set(index, vShape);
	}

	/**
	 * Replaces all shapes. A null array causes a NullPointerException only after the existing
	 * shapes have been cleared.
	 */
	public void setShape(EsriShapeComplexType[] vShapeArray) {
		//-- copy array
		this._shapeList.clear();

		for (int i = 0; i < vShapeArray.length; i++) {
			this._shapeList.add(vShapeArray[i]);
		}
	}

	/**
	 * Sets the value of field 'shapeIdFunction'.
	 * 
	 * @param shapeIdFunction the value of field 'shapeIdFunction'.
	 */
	public void setShapeIdFunction(String shapeIdFunction) {
		this._shapeIdFunction = shapeIdFunction;
	}

	/**
	 * Method unmarshalEsriShapeFileComplexTypeChoice.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown
	 *         during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according
	 *         to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.EsriShapeFileComplexTypeChoice
	 */
	public static EsriShapeFileComplexTypeChoice unmarshalEsriShapeFileComplexTypeChoice(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (EsriShapeFileComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.EsriShapeFileComplexTypeChoice.class, reader);
	}

	/**
	 * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according
	 *         to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created on each call and checks this object against its Castor
		// descriptor.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
