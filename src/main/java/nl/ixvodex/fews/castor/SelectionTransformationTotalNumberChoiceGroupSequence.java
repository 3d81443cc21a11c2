package nl.ixvodex.fews.castor;

/**
 * Each int field has a has-flag because a primitive cannot be null. The flag is what tells "set to
 * 0" apart from "never set", since both read as 0.
 */
public class SelectionTransformationTotalNumberChoiceGroupSequence implements java.io.Serializable {
   /**
    * Stays 0 until a setter runs.
    */
   private int _totalNumberBeforeT0;

   /**
    * keeps track of state for field: _totalNumberBeforeT0
    */
   private boolean _has_totalNumberBeforeT0;

   private int _totalNumberAfterT0;

   /**
    * keeps track of state for field: _totalNumberAfterT0
    */
   private boolean _has_totalNumberAfterT0;

   private int _skipJustBeforeT0;

   /**
    * keeps track of state for field: _skipJustBeforeT0
    */
   private boolean _has_skipJustBeforeT0;

   private int _skipJustAfterT0;

   /**
    * keeps track of state for field: _skipJustAfterT0
    */
   private boolean _has_skipJustAfterT0;

   /**
    * Only the flag is cleared; the stored number is kept, so getSkipJustAfterT0 still returns the
    * last value. Only the two skip fields have delete methods, so a total, once set, cannot be
    * marked absent again.
    */
   public void deleteSkipJustAfterT0() {
      _has_skipJustAfterT0 = false;
   }

   public void deleteSkipJustBeforeT0() {
      _has_skipJustBeforeT0 = false;
   }

   /**
    * Returns the value of field 'skipJustAfterT0'.
    * 
    * @return the value of field 'SkipJustAfterT0'.
    */
   public int getSkipJustAfterT0() {
      // Returns the value whatever the has-flag says. A result of 0 may mean "not set", so check
      // hasSkipJustAfterT0 first.
      return _skipJustAfterT0;
   }

   /**
    * Returns the value of field 'skipJustBeforeT0'.
    * 
    * @return the value of field 'SkipJustBeforeT0'.
    */
   public int getSkipJustBeforeT0() {
      return _skipJustBeforeT0;
   }

   /**
    * Returns the value of field 'totalNumberAfterT0'.
    * 
    * @return the value of field 'TotalNumberAfterT0'.
    */
   public int getTotalNumberAfterT0() {
      return _totalNumberAfterT0;
   }

   /**
    * Returns the value of field 'totalNumberBeforeT0'.
    * 
    * @return the value of field 'TotalNumberBeforeT0'.
    */
   public int getTotalNumberBeforeT0() {
      return _totalNumberBeforeT0;
   }

   /**
    * Method hasSkipJustAfterT0.
    * 
    * @return true if at least one SkipJustAfterT0 has been added
    */
   public boolean hasSkipJustAfterT0() {
      // Although the doc speaks of "at least one added", this field holds a single value; the
      // method returns the flag and nothing more.
      return _has_skipJustAfterT0;
   }

   /**
    * Method hasSkipJustBeforeT0.
    * 
    * @return true if at least one SkipJustBeforeT0 has been added
    */
   public boolean hasSkipJustBeforeT0() {
      return _has_skipJustBeforeT0;
   }

   /**
    * Method hasTotalNumberAfterT0.
    * 
    * @return true if at least one TotalNumberAfterT0 has been
    * added
    */
   public boolean hasTotalNumberAfterT0() {
      return _has_totalNumberAfterT0;
   }

   /**
    * Method hasTotalNumberBeforeT0.
    * 
    * @return true if at least one TotalNumberBeforeT0 has been
    * added
    */
   public boolean hasTotalNumberBeforeT0() {
      return _has_totalNumberBeforeT0;
   }

   /**
    * Method isValid.
    * 
    * @return true if this object is valid according to the schema
    */
   public boolean isValid() {
      // Any ValidationException becomes false and its message is lost; call validate() to see the
      // reason.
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
    * @throws org.exolab.castor.xml.MarshalException if object is
    * null or if any SAXException is thrown during marshaling
    * @throws org.exolab.castor.xml.ValidationException if this
    * object is an invalid instance according to the schema
    */
   public void marshal(java.io.Writer out)
         throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      org.exolab.castor.xml.Marshaller.marshal(this, out);
   }

   /**
    * 
    * 
    * @param handler
    * @throws java.io.IOException if an IOException occurs during
    * marshaling
    * @throws org.exolab.castor.xml.ValidationException if this
    * object is an invalid instance according to the schema
    * @throws org.exolab.castor.xml.MarshalException if object is
    * null or if any SAXException is thrown during marshaling
    */
   public void marshal(org.xml.sax.ContentHandler handler)
         throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      org.exolab.castor.xml.Marshaller.marshal(this, handler);
   }

   /**
    * Sets the value of field 'skipJustAfterT0'.
    * 
    * @param skipJustAfterT0 the value of field 'skipJustAfterT0'.
    */
   public void setSkipJustAfterT0(int skipJustAfterT0) {
      // Stores the value and then marks it present. This means an explicit 0 counts as set.
      _skipJustAfterT0 = skipJustAfterT0;
      _has_skipJustAfterT0 = true;
   }

   /**
    * Sets the value of field 'skipJustBeforeT0'.
    * 
    * @param skipJustBeforeT0 the value of field 'skipJustBeforeT0'
    */
   public void setSkipJustBeforeT0(int skipJustBeforeT0) {
      _skipJustBeforeT0 = skipJustBeforeT0;
      _has_skipJustBeforeT0 = true;
   }

   /**
    * Sets the value of field 'totalNumberAfterT0'.
    * 
    * @param totalNumberAfterT0 the value of field
    * 'totalNumberAfterT0'.
    */
   public void setTotalNumberAfterT0(int totalNumberAfterT0) {
      _totalNumberAfterT0 = totalNumberAfterT0;
      _has_totalNumberAfterT0 = true;
   }

   /**
    * Sets the value of field 'totalNumberBeforeT0'.
    * 
    * @param totalNumberBeforeT0 the value of field
    * 'totalNumberBeforeT0'.
    */
   public void setTotalNumberBeforeT0(int totalNumberBeforeT0) {
      _totalNumberBeforeT0 = totalNumberBeforeT0;
      _has_totalNumberBeforeT0 = true;
   }

   /**
    * Method
    * unmarshalSelectionTransformationTotalNumberChoiceGroupSequence.
    * 
    * @param reader
    * @throws org.exolab.castor.xml.MarshalException if object is
    * null or if any SAXException is thrown during marshaling
    * @throws org.exolab.castor.xml.ValidationException if this
    * object is an invalid instance according to the schema
    * @return the unmarshaled
    * SelectionTransformationTotalNumberChoiceGroupSequence
    */
   public static nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence unmarshalSelectionTransformationTotalNumberChoiceGroupSequence(
         java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      return (nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence) org.exolab.castor.xml.Unmarshaller.unmarshal(
            nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence.class,
            reader);
   }

   /**
    * 
    * 
    * @throws org.exolab.castor.xml.ValidationException if this
    * object is an invalid instance according to the schema
    */
   public void validate() throws org.exolab.castor.xml.ValidationException {
      // A new Validator is made on every call, so no validator state is shared between calls.
      org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
      validator.validate(this);
   }

}
