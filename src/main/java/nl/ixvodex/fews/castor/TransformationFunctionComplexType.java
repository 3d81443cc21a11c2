package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Function description.
 */
public class TransformationFunctionComplexType implements java.io.Serializable {
      private FunctionChoiceGroup _functionChoiceGroup;
      private java.util.ArrayList _periodTransformationList = new java.util.ArrayList();
      private java.util.ArrayList _rangeTransformationList = new java.util.ArrayList();


	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Id of the function.
	 */
	private java.lang.String _id;

	/**
	 * Whether the related input location is used for output
	 * matching.
	 */
	private boolean _useRelatedInputLocationForOutputMatching;

	/**
	 * keeps track of state for field:
	 * _useRelatedInputLocationForOutputMatching
	 */
	private boolean _has_useRelatedInputLocationForOutputMatching;

	/**
	 * Whether the related output location is used for input
	 * matching.
	 */
	private boolean _useRelatedOutputLocationForInputMatching;

	/**
	 * keeps track of state for field:
	 * _useRelatedOutputLocationForInputMatching
	 */
	private boolean _has_useRelatedOutputLocationForInputMatching;

	/**
	 * Field _transformationFunctionComplexTypeChoice.
	 */
	private nl.ixvodex.fews.castor.TransformationFunctionComplexTypeChoice _transformationFunctionComplexTypeChoice;

	/**
	 * A description of the function.
	 * 
	 */
	private java.lang.String _description;

	// ----------------/
	// - Constructors -
	// ----------------/

	public TransformationFunctionComplexType() {
		// No lists are created here. The id, description and choice stay null, and both booleans
		// and their has flags start false, so the getters return false for fields that were never
		// set.
		super();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Marks field 'useRelatedInputLocationForOutputMatching' as not set.
	 */
	public void deleteUseRelatedInputLocationForOutputMatching() {
		// Only the has flag is cleared, and the stored value is kept. The getter keeps returning
		// the last value set while hasUseRelatedInputLocationForOutputMatching returns false, so
		// check the has method before trusting the getter.
		this._has_useRelatedInputLocationForOutputMatching = false;
	}

	/**
	 * Marks field 'useRelatedOutputLocationForInputMatching' as not set.
	 */
	public void deleteUseRelatedOutputLocationForInputMatching() {
		// Clears only the has flag; the last stored value stays readable through the getter.
		this._has_useRelatedOutputLocationForInputMatching = false;
	}

	/**
	 * Returns the value of field 'description'. The field
	 * 'description' has the following description: A description of
	 * the function.
	 * 
	 * 
	 * @return String
	 * @return the value of field 'description'.
	 */
	public java.lang.String getDescription() {
		return this._description;
	}

	/**
	 * Returns the value of field 'id'. The field 'id' has the
	 * following description: Id of the function.
	 * 
	 * 
	 * @return String
	 * @return the value of field 'id'.
	 */
	public java.lang.String getId() {
		return this._id;
	}

	/**
	 * Returns the value of field
	 * 'transformationFunctionComplexTypeChoice'.
	 * 
	 * @return TransformationFunctionComplexTypeChoice
	 * @return the value of field
	 *         'transformationFunctionComplexTypeChoice'.
	 */
	public nl.ixvodex.fews.castor.TransformationFunctionComplexTypeChoice getTransformationFunctionComplexTypeChoice() {
		return this._transformationFunctionComplexTypeChoice;
	}

	/**
	 * Returns the value of field
	 * 'useRelatedInputLocationForOutputMatching'.
	 * 
	 * @return boolean
	 * @return the value of field
	 *         'useRelatedInputLocationForOutputMatching'.
	 */
	public boolean getUseRelatedInputLocationForOutputMatching() {
		// A primitive boolean cannot express absence, so false here may mean never set. Use
		// hasUseRelatedInputLocationForOutputMatching to tell the two apart.
		return this._useRelatedInputLocationForOutputMatching;
	}

	/**
	 * Returns the value of field
	 * 'useRelatedOutputLocationForInputMatching'.
	 * 
	 * @return boolean
	 * @return the value of field
	 *         'useRelatedOutputLocationForInputMatching'.
	 */
	public boolean getUseRelatedOutputLocationForInputMatching() {
		// False may mean unset. Check hasUseRelatedOutputLocationForInputMatching first.
		return this._useRelatedOutputLocationForInputMatching;
	}

	/**
	 * Method hasUseRelatedInputLocationForOutputMatching.
	 * 
	 * @return true if field 'useRelatedInputLocationForOutputMatching' has been set
	 */
	public boolean hasUseRelatedInputLocationForOutputMatching() {
		// True only after a setter call, and again false after the matching delete call.
		return this._has_useRelatedInputLocationForOutputMatching;
	}

	/**
	 * Method hasUseRelatedOutputLocationForInputMatching.
	 * 
	 * @return true if field 'useRelatedOutputLocationForInputMatching' has been set
	 */
	public boolean hasUseRelatedOutputLocationForInputMatching() {
		return this._has_useRelatedOutputLocationForInputMatching;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Any ValidationException becomes false, and its message is lost.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is null
	 *         or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object
	 *         is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor's Marshaller writes this object, and its exceptions propagate unchanged.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 *         marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object
	 *         is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is null
	 *         or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'description'. The field 'description'
	 * has the following description: A description of the function.
	 * 
	 * 
	 * @param description the value of field 'description'.
	 */
	public void setDescription(final java.lang.String description) {
		this._description = description;
	}

	/**
	 * Sets the value of field 'id'. The field 'id' has the following
	 * description: Id of the function.
	 * 
	 * 
	 * @param id the value of field 'id'.
	 */
	public void setId(final java.lang.String id) {
		this._id = id;
	}

	/**
	 * Sets the value of field 'transformationFunctionComplexTypeChoice'.
	 * 
	 * @param transformationFunctionComplexTypeChoice the value of
	 *        field 'transformationFunctionComplexTypeChoice'.
	 */
	public void setTransformationFunctionComplexTypeChoice(
			final nl.ixvodex.fews.castor.TransformationFunctionComplexTypeChoice transformationFunctionComplexTypeChoice) {
		// Null is accepted and stored as is.
		this._transformationFunctionComplexTypeChoice = transformationFunctionComplexTypeChoice;
	}

	/**
	 * Sets the value of field
	 * 'useRelatedInputLocationForOutputMatching'.
	 * 
	 * @param useRelatedInputLocationForOutputMatching the value of
	 *        field 'useRelatedInputLocationForOutputMatching'.
	 */
	public void setUseRelatedInputLocationForOutputMatching(
			final boolean useRelatedInputLocationForOutputMatching) {
		this._useRelatedInputLocationForOutputMatching = useRelatedInputLocationForOutputMatching;
		// The flag is set even when the value is false, so an explicit false can be told apart
		// from an unset field.
		this._has_useRelatedInputLocationForOutputMatching = true;
	}

	/**
	 * Sets the value of field
	 * 'useRelatedOutputLocationForInputMatching'.
	 * 
	 * @param useRelatedOutputLocationForInputMatching the value of
	 *        field 'useRelatedOutputLocationForInputMatching'.
	 */
	public void setUseRelatedOutputLocationForInputMatching(
			final boolean useRelatedOutputLocationForInputMatching) {
		this._useRelatedOutputLocationForInputMatching = useRelatedOutputLocationForInputMatching;
		// Marks the field as set for both true and false, which undoes an earlier delete call.
		this._has_useRelatedOutputLocationForInputMatching = true;
	}

	/**
	 * Method unmarshalTransformationFunctionComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null
	 *         or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object
	 *         is an invalid instance according to the schema
	 * @return the unmarshaled TransformationFunctionComplexType
	 */
	public static nl.ixvodex.fews.castor.TransformationFunctionComplexType unmarshalTransformationFunctionComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor builds a new instance from the reader. The cast matches the class passed in.
		return (TransformationFunctionComplexType) Unmarshaller.unmarshal(
				TransformationFunctionComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object
	 *         is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator on every call.
		Validator validator = new Validator();
		validator.validate(this);
	}


      public FunctionChoiceGroup getFunctionChoiceGroup() {
        // the descriptor puts the function in the choice container
        if (_functionChoiceGroup == null && _transformationFunctionComplexTypeChoice != null) return _transformationFunctionComplexTypeChoice.getFunctionChoiceGroup();
        return _functionChoiceGroup;
      }

      /**
       * Any index outside 0 to count - 1 ends in IndexOutOfBoundsException.
       */
      public PeriodDependentTransformationComplexType getPeriodTransformation(
                int index)
                throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _periodTransformationList.size()) {
            return (PeriodDependentTransformationComplexType)_periodTransformationList.get(index);
        }
        else {
            throw new java.lang.IndexOutOfBoundsException();
        }
      }

      /**
       * Returns a new array on each call. Its entries are shared with the list.
       */
      public PeriodDependentTransformationComplexType[] getPeriodTransformation(
                ){
          int size = _periodTransformationList.size();
          PeriodDependentTransformationComplexType[] mArray 
              = new PeriodDependentTransformationComplexType[size];
          for (int index = 0; index < size; index++) {
              mArray[index] = (PeriodDependentTransformationComplexType) _periodTransformationList.get(index);
          }
          return mArray;
      }


      public int getPeriodTransformationCount(
                ){
        return _periodTransformationList.size();
      }

      /**
       * Any index outside 0 to count - 1 ends in IndexOutOfBoundsException.
       */
      public RangeDependentTransformationComplexType getRangeTransformation(
                int index)
                throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _rangeTransformationList.size()) {
            return (RangeDependentTransformationComplexType)_rangeTransformationList.get(index);
        }
        else {
            throw new java.lang.IndexOutOfBoundsException();
        }
      }

      /**
       * A new array on each call, with entries shared with the list.
       */
      public RangeDependentTransformationComplexType[] getRangeTransformation(
                ){
          int size = _rangeTransformationList.size();
          RangeDependentTransformationComplexType[] mArray 
              = new RangeDependentTransformationComplexType[size];
          for (int index = 0; index < size; index++) {
              mArray[index] = (RangeDependentTransformationComplexType) _rangeTransformationList.get(index);
          }
          return mArray;
      }


      public int getRangeTransformationCount(
                ){
        return _rangeTransformationList.size();
      }

}
