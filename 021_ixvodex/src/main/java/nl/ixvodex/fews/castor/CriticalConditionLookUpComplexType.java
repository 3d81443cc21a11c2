package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class CriticalConditionLookUpComplexType.
 */
public class CriticalConditionLookUpComplexType implements Serializable {

   //--------------------------/
   //- Class/Member Variables -/
   //--------------------------/

   private ArrayList _criticalConditionList;

   /**
    * Null until setId is called; setId accepts null as well.
    */
   private String _id;


      //----------------/
      //- Constructors -/
      //----------------/

   public CriticalConditionLookUpComplexType() {
      super();
      // The list exists from construction on, so the collection methods never see a null list.
      _criticalConditionList = new ArrayList();
   } //-- nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType()


      //-----------/
      //- Methods -/
      //-----------/

   /**
     * Method addCriticalCondition.
     * 
    * @param vCriticalCondition
     */
   public void addCriticalCondition( final RuleCriteriasComplexType vCriticalCondition)
   throws IndexOutOfBoundsException {
      // The raw list holds RuleCriteriasComplexType items. Every add and set path takes that type,
      // so the casts in the getters hold. Null entries are accepted.
      this._criticalConditionList.add(vCriticalCondition);
   }

   /**
     * Method addCriticalCondition.
     * 
    * @param vCriticalCondition
     */
   public void addCriticalCondition( final int index,final RuleCriteriasComplexType vCriticalCondition)
   throws IndexOutOfBoundsException {
      // ArrayList allows an index from 0 to the current size; size appends. Other values throw
      // IndexOutOfBoundsException and nothing changes.
      this._criticalConditionList.add(index, vCriticalCondition);
   } //-- void addCriticalCondition(int, CriticalCondition) 

   public void clearCriticalCondition(
   ) {
      // Only the list is emptied; the id is kept.
      this._criticalConditionList.clear();
   } //-- void clearCriticalCondition() 

   /**
     * Method enumerateCriticalCondition.
     * 
    * @return an Enumeration over all 
    * possible elements of this collection
     */
   public Enumeration enumerateCriticalCondition(
   ) {
      // Uses a live iterator over the list: adding or removing conditions while enumerating makes
      // the next step throw ConcurrentModificationException.
      return new IteratorEnumeration( _criticalConditionList.iterator() );
   } //-- Enumeration enumerateCriticalCondition() 

   /**
     * Method getCriticalCondition.
     * 
    * @param index
    * @throws IndexOutOfBoundsException if the index 
    * given is outside the bounds of the collection
    * @return the value of the CriticalCondition at 
    * the given index
     */
   public RuleCriteriasComplexType getCriticalCondition(
      final int index )
   throws IndexOutOfBoundsException {
      //-- check bounds for index
      if ( index < 0 || index > _criticalConditionList.size() ) {
         throw new IndexOutOfBoundsException();
      }

      // Returns the stored object, not a copy; a null entry returns null.
      return (RuleCriteriasComplexType) _criticalConditionList.get(index);
   } //-- CriticalCondition getCriticalCondition(int) 

   /**
     * Method getCriticalCondition.Returns the contents 
     * of the collection in an Array.
     * 
    * @return this collection as an Array
     */
   public RuleCriteriasComplexType[] getCriticalCondition(
   ) {
      final int size = this._criticalConditionList.size();
      // A new array is built each call. It is zero-length when there are no conditions, never
      // null.
      final RuleCriteriasComplexType[] mArray = new RuleCriteriasComplexType[size];

      for ( int index = 0; index < size; index++ ) {
         mArray[index] = (RuleCriteriasComplexType) this._criticalConditionList.get(
         index); 
      }

      // Elements are shared with the list, but writes into the array do not change the list.
      return mArray;
   } //-- CriticalCondition[] getCriticalCondition() 

   /**
     * Method getCriticalConditionCount.
     * 
    * @return the size of this collection
     */
   public int getCriticalConditionCount(
   ) {
      return this._criticalConditionList.size();
   } //-- int getCriticalConditionCount() 

   /**
     * Returns the value of field 'id'.
     * 
    * @return the value of field 'id'.
     */
   public String getId(
   ) {
      return this._id;
   } //-- String getId() 

   /**
     * Method isValid.
     * 
    * @return true if this object is valid according to 
    * the schema
     */
   public boolean isValid(
   ) {
      try {
         validate();
      } catch (final ValidationException vex) {
         // Only ValidationException becomes false; other exceptions propagate.
         return false;
      }

      return true;
   } //-- boolean isValid() 

   /**
     * Method marshal.
     * 
    * @param out
     */
   public void marshal(final java.io.Writer out)
   throws MarshalException, ValidationException {
      Marshaller.marshal(this, out);
   } //-- void marshal(java.io.Writer) 

   /**
     * Method marshal.
     * 
    * @param handler
     */
   public void marshal(final ContentHandler handler)
   throws java.io.IOException, MarshalException, ValidationException {
      Marshaller.marshal(this, handler);
   } //-- void marshal(ContentHandler) 

   /**
     * Method removeCriticalCondition.
     * 
    * @param vCriticalCondition
    * @return true if the object was removed from the collection.
     */
   public boolean removeCriticalCondition(
      final RuleCriteriasComplexType vCriticalCondition) {
      // Matches by equals and removes the first match only; returns false when none matches.
      final boolean removed = _criticalConditionList.remove(vCriticalCondition);
      return removed;
   } //-- boolean removeCriticalCondition(CriticalCondition) 

   /**
     * Method setCriticalCondition.
     * 
    * @param index
    * @param vCriticalCondition
    * @throws IndexOutOfBoundsException if the index 
    * given is outside the bounds of the collection
     */
   public void setCriticalCondition(
      final int index,
      final RuleCriteriasComplexType vCriticalCondition)
   throws IndexOutOfBoundsException {
      //-- check bounds for index
      if ( index < 0 || index > _criticalConditionList.size() ) {
         throw new IndexOutOfBoundsException();
      }

      // Overwrites in place; the size and the order of the other entries are unchanged.
      this._criticalConditionList.set(index, vCriticalCondition);
   } //-- void setCriticalCondition(int, CriticalCondition) 

   /**
     * Method setCriticalCondition.
     * 
    * @param criticalConditionArray
     */
   public void setCriticalCondition(
      final RuleCriteriasComplexType[] criticalConditionArray) {
      //-- copy array
      _criticalConditionList.clear();

      // Runs after the clear, so a null array throws NullPointerException with the list already
      // empty.
      for ( int i = 0; i < criticalConditionArray.length; i++ ) {
          this._criticalConditionList.add(criticalConditionArray[i]);
      }
   } //-- void setCriticalCondition(CriticalCondition) 

   /**
     * Sets the value of field 'id'.
     * 
    * @param id the value of field 'id'.
     */
   public void setId(
      final String id) {
      this._id = id;
   } //-- void setId(String) 

   /**
     * Method unmarshalCriticalConditionLookUpComplexType.
     * 
    * @param reader
    * @return the unmarshaled nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType
     */
   public static nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType unmarshalCriticalConditionLookUpComplexType(
      final java.io.Reader reader)
   throws MarshalException, ValidationException {
      // The unmarshaller is bound to this class, so the cast matches.
      return (nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType.class, reader);
   } //-- nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType unmarshalCriticalConditionLookUpComplexType(java.io.Reader) 

   /**
     * Method validate.
     * 
     */
   public void validate(
   )
   throws ValidationException {
      // A fresh Validator is created on each call.
      final Validator validator = new Validator();
      validator.validate(this);
   } //-- void validate() 

}
