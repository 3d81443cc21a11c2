package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Castor binding for a frame: a colour, titles, start and stop times, optional popup and once
 * flags, required experience levels, conditions, files, a workflow and messages. Every list keeps
 * insertion order and accepts null and duplicate entries.
 */
@SuppressWarnings("serial")
public class FrameType implements java.io.Serializable {
   //--------------------------/
   //- Class/Member Variables -/
   //--------------------------/

   private java.lang.String _color;

   /**
    * Titles are kept in insertion order. Nothing here limits how many there are.
    */
   private ArrayList _titleList = new ArrayList();

   /**
    * Start and stop are set independently. No ordering between them is checked in this class.
    */
   private DateTimeType _start;

   private DateTimeType _stop;

   /**
    * Defaults to false. Use hasPopup to tell an explicit false from a value that was never set.
    */
   private boolean _popup;

   /**
    * keeps track of state for field: _popup
    */
   private boolean _has_popup;

   /**
    * A raw list of boxed Integer values. The int methods box values on the way in and unbox them
    * on the way out.
    */
   private ArrayList _requiredExperienceLevelList = new ArrayList();

   /**
    * Defaults to false. Use hasOnce to tell an explicit false from a value that was never set.
    */
   private boolean _once;

   /**
    * keeps track of state for field: _once
    */
   private boolean _has_once;

   private ArrayList _conditionList = new ArrayList();

   private ArrayList _fileList = new ArrayList();

   /**
    * A single workflow reference; null when not set.
    */
   private WorkflowType _workflow;

   private ArrayList _messageList = new ArrayList();

   //----------------/
   //- Constructors -/
   //----------------/

   public FrameType() {
      super();
   }

   //-----------/
   //- Methods -/
   //-----------/

   /**
    * 
    * 
    * @param vCondition
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void addCondition(final nl.ixvodex.fews.castor.ConditionType vCondition)
   throws java.lang.IndexOutOfBoundsException 
   {
      // Appends to the end. Null and duplicate conditions are accepted.
      _conditionList.add(vCondition);
   }

   /**
    * 
    * 
    * @param index
    * @param vCondition
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void addCondition(final int index, final nl.ixvodex.fews.castor.ConditionType vCondition)
   throws java.lang.IndexOutOfBoundsException 
   {
      // An index equal to the size appends. A negative or larger index makes ArrayList throw
      // IndexOutOfBoundsException.
      _conditionList.add(index, vCondition);
   }

   /**
    * 
    * 
    * @param vFile
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void addFile(final nl.ixvodex.fews.castor.FileType vFile)
   throws java.lang.IndexOutOfBoundsException 
   {
      _fileList.add(vFile);
   }

   /**
    * 
    * 
    * @param index
    * @param vFile
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void addFile(final int index, final nl.ixvodex.fews.castor.FileType vFile)
   throws java.lang.IndexOutOfBoundsException 
   {
      _fileList.add(index, vFile);
   }

   /**
    * 
    * 
    * @param vMessage
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void addMessage(final nl.ixvodex.fews.castor.MessageType vMessage)
   throws java.lang.IndexOutOfBoundsException 
   {
      _messageList.add(vMessage);
   }

   /**
    * 
    * 
    * @param index
    * @param vMessage
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void addMessage(final int index, final nl.ixvodex.fews.castor.MessageType vMessage)
   throws java.lang.IndexOutOfBoundsException 
   {
      _messageList.add(index, vMessage);
   }

   /**
    * 
    * 
    * @param vRequiredExperienceLevel
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void addRequiredExperienceLevel(final int vRequiredExperienceLevel)
   throws java.lang.IndexOutOfBoundsException 
   {
      // The int is autoboxed to Integer and appended, keeping every entry an Integer.
      _requiredExperienceLevelList.add(vRequiredExperienceLevel);
   }

   /**
    * 
    * 
    * @param index
    * @param vRequiredExperienceLevel
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void addRequiredExperienceLevel(final int index, final int vRequiredExperienceLevel)
   throws java.lang.IndexOutOfBoundsException 
   {
      // The first int is the position and the second is the value, which is boxed before storing.
      // For example, (0, 3) inserts 3 at the front.
      _requiredExperienceLevelList.add(index, vRequiredExperienceLevel);
   }

   /**
    * 
    * 
    * @param vTitle
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void addTitle(final nl.ixvodex.fews.castor.TitleType vTitle)
   throws java.lang.IndexOutOfBoundsException 
   {
      _titleList.add(vTitle);
   }

   /**
    * 
    * 
    * @param index
    * @param vTitle
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void addTitle(final int index, final nl.ixvodex.fews.castor.TitleType vTitle)
   throws java.lang.IndexOutOfBoundsException 
   {
      _titleList.add(index, vTitle);
   }

   /**
    * Method clearCondition.
    */
   public void clearCondition() 
   {
      _conditionList.clear();
   }

   /**
    * Method clearFile.
    */
   public void clearFile() 
   {
      _fileList.clear();
   }

   /**
    * Method clearMessage.
    */
   public void clearMessage() 
   {
      _messageList.clear();
   }

   /**
    * Method clearRequiredExperienceLevel.
    */
   public void clearRequiredExperienceLevel() 
   {
      _requiredExperienceLevelList.clear();
   }

   /**
    * Method clearTitle.
    */
   public void clearTitle() 
   {
      _titleList.clear();
   }

   /**
    * Method deleteOnce.
    */
   public void deleteOnce() 
   {
      // Clears only the flag. _once keeps its last value, so getOnce can still return true
      // afterwards.
      this._has_once= false;
   }

   /**
    * Method deletePopup.
    */
   public void deletePopup() 
   {
      // Clears only the flag. _popup keeps its last value, so getPopup can still return true
      // afterwards.
      this._has_popup= false;
   }

   /**
    * Method enumerateCondition.
    * 
    * @return an Enumeration over all ConditionType elements
    */
   public java.util.Enumeration enumerateCondition() 
   {
      return new org.exolab.castor.util.IteratorEnumeration(_conditionList.iterator());
   }

   /**
    * Method enumerateFile.
    * 
    * @return an Enumeration over all FileType elements
    */
   public java.util.Enumeration enumerateFile() 
   {
      return new org.exolab.castor.util.IteratorEnumeration(_fileList.iterator());
   }

   /**
    * Method enumerateMessage.
    * 
    * @return an Enumeration over all MessageType elements
    */
   public java.util.Enumeration enumerateMessage() 
   {
      return new org.exolab.castor.util.IteratorEnumeration(_messageList.iterator());
   }

   /**
    * Method enumerateRequiredExperienceLevel.
    * 
    * @return an Enumeration over all int elements
    */
   public java.util.Enumeration enumerateRequiredExperienceLevel() 
   {
      // The enumeration yields Integer objects, not ints. It is backed by the live list, so
      // changing the list while enumerating makes the iterator throw
      // ConcurrentModificationException.
      return new org.exolab.castor.util.IteratorEnumeration(_requiredExperienceLevelList.iterator());
   }

   /**
    * Method enumerateTitle.
    * 
    * @return an Enumeration over all TitleType elements
    */
   public java.util.Enumeration enumerateTitle() 
   {
      return new org.exolab.castor.util.IteratorEnumeration(_titleList.iterator());
   }

   /**
    * Returns the value of field 'color'.
    * 
    * @return the value of field 'Color'.
    */
   public java.lang.String getColor() 
   {
      return this._color;
   }

   /**
    * 
    * 
    * @param index
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    * @return the value of the ConditionType at the given index
    */
   public nl.ixvodex.fews.castor.ConditionType getCondition(final int index)
   throws java.lang.IndexOutOfBoundsException 
   {
      // check bounds for index
      if ((index < 0) || (index > _conditionList.size())) {
         throw new IndexOutOfBoundsException();
      }
      
      // The cast holds while conditions only arrive through the typed methods.
      return (nl.ixvodex.fews.castor.ConditionType) _conditionList.get(index);
   }

   /**
    * Method getCondition.Returns the contents of the collection in an
    * Array.
    * 
    * @return this collection as an Array
    */
   public nl.ixvodex.fews.castor.ConditionType[] getCondition() 
   {
      // Builds a new array on each call. The list is not affected by changes to the array, but the
      // elements are shared.
      int size = _conditionList.size();
      nl.ixvodex.fews.castor.ConditionType[] mArray = new nl.ixvodex.fews.castor.ConditionType[size];
      for (int index = 0; index < size; index++) {
         mArray[index] = (nl.ixvodex.fews.castor.ConditionType) _conditionList.get(index);
      }
      return mArray;
   }

   /**
    * Method getConditionCount.
    * 
    * @return the size of this collection
    */
   public int getConditionCount() 
   {
      return _conditionList.size();
   }

   /**
    * 
    * 
    * @param index
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    * @return the value of the FileType at the given index
    */
   public nl.ixvodex.fews.castor.FileType getFile(final int index)
   throws java.lang.IndexOutOfBoundsException 
   {
      // check bounds for index
      if ((index < 0) || (index > _fileList.size())) {
         throw new IndexOutOfBoundsException();
      }
      
      return (nl.ixvodex.fews.castor.FileType) _fileList.get(index);
   }

   /**
    * Method getFile.Returns the contents of the collection in an Array.
    * 
    * @return this collection as an Array
    */
   public nl.ixvodex.fews.castor.FileType[] getFile() 
   {
      int size = _fileList.size();
      nl.ixvodex.fews.castor.FileType[] mArray = new nl.ixvodex.fews.castor.FileType[size];
      for (int index = 0; index < size; index++) {
         mArray[index] = (nl.ixvodex.fews.castor.FileType) _fileList.get(index);
      }
      return mArray;
   }

   /**
    * Method getFileCount.
    * 
    * @return the size of this collection
    */
   public int getFileCount() 
   {
      return _fileList.size();
   }

   /**
    * 
    * 
    * @param index
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    * @return the value of the MessageType at the given index
    */
   public nl.ixvodex.fews.castor.MessageType getMessage(final int index)
   throws java.lang.IndexOutOfBoundsException 
   {
      // check bounds for index
      if ((index < 0) || (index > _messageList.size())) {
         throw new IndexOutOfBoundsException();
      }
      
      return (nl.ixvodex.fews.castor.MessageType) _messageList.get(index);
   }

   /**
    * Method getMessage.Returns the contents of the collection in an
    * Array.
    * 
    * @return this collection as an Array
    */
   public nl.ixvodex.fews.castor.MessageType[] getMessage() 
   {
      int size = _messageList.size();
      nl.ixvodex.fews.castor.MessageType[] mArray = new nl.ixvodex.fews.castor.MessageType[size];
      for (int index = 0; index < size; index++) {
         mArray[index] = (nl.ixvodex.fews.castor.MessageType) _messageList.get(index);
      }
      return mArray;
   }

   /**
    * Method getMessageCount.
    * 
    * @return the size of this collection
    */
   public int getMessageCount() 
   {
      return _messageList.size();
   }

   /**
    * Returns the value of field 'once'.
    * 
    * @return the value of field 'Once'.
    */
   public boolean getOnce() 
   {
      // Returns the stored value even after deleteOnce, so check hasOnce first.
      return this._once;
   }

   /**
    * Returns the value of field 'popup'.
    * 
    * @return the value of field 'Popup'.
    */
   public boolean getPopup() 
   {
      // Returns the stored value even after deletePopup, so check hasPopup first.
      return this._popup;
   }

   /**
    * 
    * 
    * @param index
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    * @return the value of the int at the given index
    */
   public int getRequiredExperienceLevel(final int index)
   throws java.lang.IndexOutOfBoundsException 
   {
      // check bounds for index
      if ((index < 0) || (index > _requiredExperienceLevelList.size())) {
         throw new IndexOutOfBoundsException();
      }
      
      // Entries are Integer because every int method boxes before storing, so this unboxing cast
      // matches them.
      return ((Integer)_requiredExperienceLevelList.get(index)).intValue();
   }

   /**
    * Method getRequiredExperienceLevel.Returns the contents of the
    * collection in an Array.
    * 
    * @return this collection as an Array
    */
   public int[] getRequiredExperienceLevel() 
   {
      int size = _requiredExperienceLevelList.size();
      // Values are unboxed into a new int array, so changes to the array do not reach the list.
      int[] mArray = new int[size];
      for (int index = 0; index < size; index++) {
         mArray[index] = ((Integer)_requiredExperienceLevelList.get(index)).intValue();
      }
      return mArray;
   }

   /**
    * Method getRequiredExperienceLevelCount.
    * 
    * @return the size of this collection
    */
   public int getRequiredExperienceLevelCount() 
   {
      return _requiredExperienceLevelList.size();
   }

   /**
    * Returns the value of field 'start'.
    * 
    * @return the value of field 'Start'.
    */
   public DateTimeType getStart() 
   {
      // Null when never set.
      return this._start;
   }

   /**
    * Returns the value of field 'stop'.
    * 
    * @return the value of field 'Stop'.
    */
   public DateTimeType getStop() 
   {
      return this._stop;
   }

   /**
    * 
    * 
    * @param index
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    * @return the value of the TitleType at the given index
    */
   public nl.ixvodex.fews.castor.TitleType getTitle(final int index)
   throws java.lang.IndexOutOfBoundsException 
   {
      // check bounds for index
      if ((index < 0) || (index > _titleList.size())) {
         throw new IndexOutOfBoundsException();
      }
      
      return (nl.ixvodex.fews.castor.TitleType) _titleList.get(index);
   }

   /**
    * Method getTitle.Returns the contents of the collection in an
    * Array.
    * 
    * @return this collection as an Array
    */
   public nl.ixvodex.fews.castor.TitleType[] getTitle() 
   {
      int size = _titleList.size();
      nl.ixvodex.fews.castor.TitleType[] mArray = new nl.ixvodex.fews.castor.TitleType[size];
      for (int index = 0; index < size; index++) {
         mArray[index] = (nl.ixvodex.fews.castor.TitleType) _titleList.get(index);
      }
      return mArray;
   }

   /**
    * Method getTitleCount.
    * 
    * @return the size of this collection
    */
   public int getTitleCount() 
   {
      return _titleList.size();
   }

   /**
    * Returns the value of field 'workflow'.
    * 
    * @return the value of field 'Workflow'.
    */
   public WorkflowType getWorkflow() 
   {
      // Null when never set.
      return this._workflow;
   }

   /**
    * Method hasOnce.
    * 
    * @return true if Once has been set
    */
   public boolean hasOnce() 
   {
      return this._has_once;
   }

   /**
    * Method hasPopup.
    * 
    * @return true if Popup has been set
    */
   public boolean hasPopup() 
   {
      return this._has_popup;
   }

   /**
    * Method isValid.
    * 
    * @return true if this object is valid according to the schema
    */
   public boolean isValid() 
   {
      try {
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
    * or if any SAXException is thrown during marshaling
    * @throws org.exolab.castor.xml.ValidationException if this object
    * is an invalid instance according to the schema
    */
   public void marshal(final java.io.Writer out) 
   throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException 
   {
      org.exolab.castor.xml.Marshaller.marshal(this, out);
   }

   /**
    * Method marshal.
    * 
    * @param handler
    * @throws java.io.IOException if an IOException occurs during
    * marshaling
    * @throws org.exolab.castor.xml.ValidationException if this object
    * is an invalid instance according to the schema
    * @throws org.exolab.castor.xml.MarshalException if object is null
    * or if any SAXException is thrown during marshaling
    */
   public void marshal(final org.xml.sax.ContentHandler handler) 
   throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException 
   {
      org.exolab.castor.xml.Marshaller.marshal(this, handler);
   }

   /**
    * Method removeCondition.
    * 
    * @param vCondition
    * @return true if the object was removed from the collection.
    */
   public boolean removeCondition(final nl.ixvodex.fews.castor.ConditionType vCondition)
   {
      // Removes only the first condition equal to the argument. Returns false when none matches.
      boolean removed = _conditionList.remove(vCondition);
      return removed;
   }

   /**
    * Method removeFile.
    * 
    * @param vFile
    * @return true if the object was removed from the collection.
    */
   public boolean removeFile(final nl.ixvodex.fews.castor.FileType vFile)
   {
      boolean removed = _fileList.remove(vFile);
      return removed;
   }

   /**
    * Method removeMessage.
    * 
    * @param vMessage
    * @return true if the object was removed from the collection.
    */
   public boolean removeMessage(final nl.ixvodex.fews.castor.MessageType vMessage)
   {
      boolean removed = _messageList.remove(vMessage);
      return removed;
   }

   /**
    * Method removeRequiredExperienceLevel.
    * 
    * @param vRequiredExperienceLevel
    * @return true if the object was removed from the collection.
    */
   public boolean removeRequiredExperienceLevel(final int vRequiredExperienceLevel)
   {
      // Explicit boxing selects remove(Object). Passing the int directly would pick remove(int
      // index) and delete by position instead of by value; for example, removing level 2 would
      // delete the third entry.
      boolean removed = _requiredExperienceLevelList.remove(Integer.valueOf(vRequiredExperienceLevel));
      return removed;
   }

   /**
    * Method removeTitle.
    * 
    * @param vTitle
    * @return true if the object was removed from the collection.
    */
   public boolean removeTitle(final nl.ixvodex.fews.castor.TitleType vTitle)
   {
      boolean removed = _titleList.remove(vTitle);
      return removed;
   }

   /**
    * Sets the value of field 'color'.
    * 
    * @param color the value of field 'color'.
    */
   public void setColor(final java.lang.String color) 
   {
      this._color = color;
   }

   /**
    * 
    * 
    * @param index
    * @param vCondition
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void setCondition(final int index, final nl.ixvodex.fews.castor.ConditionType vCondition)
   throws java.lang.IndexOutOfBoundsException 
   {
      // check bounds for index
      if ((index < 0) || (index > _conditionList.size())) {
         throw new IndexOutOfBoundsException();
      }
      // Replaces the condition in place; the size is unchanged.
      _conditionList.set(index, vCondition);
   }

   /**
    * 
    * 
    * @param vConditionArray
    */
   public void setCondition(final nl.ixvodex.fews.castor.ConditionType[] vConditionArray) 
   {
      //-- copy array
      _conditionList.clear();
      
      // Clearing first makes the array replace the list. A null array throws NullPointerException
      // after the clear and leaves the list empty.
      for (int i = 0; i < vConditionArray.length; i++) {
            _conditionList.add(vConditionArray[i]);
      }
   }

   /**
    * 
    * 
    * @param index
    * @param vFile
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void setFile(final int index, final nl.ixvodex.fews.castor.FileType vFile)
   throws java.lang.IndexOutOfBoundsException 
   {
      // check bounds for index
      if ((index < 0) || (index > _fileList.size())) {
         throw new IndexOutOfBoundsException();
      }
      _fileList.set(index, vFile);
   }

   /**
    * 
    * 
    * @param vFileArray
    */
   public void setFile(final nl.ixvodex.fews.castor.FileType[] vFileArray) 
   {
      //-- copy array
      _fileList.clear();
      
      // Clearing first makes the array replace the list rather than extend it.
      for (int i = 0; i < vFileArray.length; i++) {
            _fileList.add(vFileArray[i]);
      }
   }

   /**
    * 
    * 
    * @param index
    * @param vMessage
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void setMessage(final int index, final nl.ixvodex.fews.castor.MessageType vMessage)
   throws java.lang.IndexOutOfBoundsException 
   {
      // check bounds for index
      if ((index < 0) || (index > _messageList.size())) {
         throw new IndexOutOfBoundsException();
      }
      _messageList.set(index, vMessage);
   }

   /**
    * 
    * 
    * @param vMessageArray
    */
   public void setMessage(final nl.ixvodex.fews.castor.MessageType[] vMessageArray) 
   {
      //-- copy array
      _messageList.clear();
      
      // Clearing first makes the array replace the list rather than extend it.
      for (int i = 0; i < vMessageArray.length; i++) {
            _messageList.add(vMessageArray[i]);
      }
   }

   /**
    * Sets the value of field 'once'.
    * 
    * @param once the value of field 'once'.
    */
   public void setOnce(final boolean once) 
   {
      this._once = once;
      // The flag is set even for false, so hasOnce reports true after setOnce(false).
      this._has_once = true;
   }

   /**
    * Sets the value of field 'popup'.
    * 
    * @param popup the value of field 'popup'.
    */
   public void setPopup(final boolean popup) 
   {
      this._popup = popup;
      // The flag is set even for false, so hasPopup reports true after setPopup(false).
      this._has_popup = true;
   }

   /**
    * 
    * 
    * @param index
    * @param vRequiredExperienceLevel
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void setRequiredExperienceLevel(final int index, final int vRequiredExperienceLevel)
   throws java.lang.IndexOutOfBoundsException 
   {
      // check bounds for index
      if ((index < 0) || (index > _requiredExperienceLevelList.size())) {
         throw new IndexOutOfBoundsException();
      }
      // The value is autoboxed to Integer before storing, keeping the list uniform for the
      // unboxing getters.
      _requiredExperienceLevelList.set(index, vRequiredExperienceLevel);
   }

   /**
    * 
    * 
    * @param vRequiredExperienceLevelArray
    */
   public void setRequiredExperienceLevel(final int[] vRequiredExperienceLevelArray) 
   {
      //-- copy array
      _requiredExperienceLevelList.clear();
      
      for (int i = 0; i < vRequiredExperienceLevelArray.length; i++) {
            // Each int is boxed to Integer so that the getters' casts hold. Clearing first makes
            // the array replace the list.
            _requiredExperienceLevelList.add(Integer.valueOf(vRequiredExperienceLevelArray[i]));
      }
   }

   /**
    * Sets the value of field 'start'.
    * 
    * @param start the value of field 'start'.
    */
   public void setStart(final DateTimeType start) 
   {
      this._start = start;
   }

   /**
    * Sets the value of field 'stop'.
    * 
    * @param stop the value of field 'stop'.
    */
   public void setStop(final DateTimeType stop) 
   {
      this._stop = stop;
   }

   /**
    * 
    * 
    * @param index
    * @param vTitle
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void setTitle(final int index, final nl.ixvodex.fews.castor.TitleType vTitle)
   throws java.lang.IndexOutOfBoundsException 
   {
      // check bounds for index
      if ((index < 0) || (index > _titleList.size())) {
         throw new IndexOutOfBoundsException();
      }
      _titleList.set(index, vTitle);
   }

   /**
    * 
    * 
    * @param vTitleArray
    */
   public void setTitle(final nl.ixvodex.fews.castor.TitleType[] vTitleArray) 
   {
      //-- copy array
      _titleList.clear();
      
      for (int i = 0; i < vTitleArray.length; i++) {
            // Titles are copied in array order, so the array order becomes the list order.
            _titleList.add(vTitleArray[i]);
      }
   }

   /**
    * Sets the value of field 'workflow'.
    * 
    * @param workflow the value of field 'workflow'.
    */
   public void setWorkflow(final WorkflowType workflow) 
   {
      this._workflow = workflow;
   }

   /**
    * Method unmarshalFrameType.
    * 
    * @param reader
    * @throws org.exolab.castor.xml.MarshalException if object is null
    * or if any SAXException is thrown during marshaling
    * @throws org.exolab.castor.xml.ValidationException if this object
    * is an invalid instance according to the schema
    * @return the unmarshaled FrameType
    */
   public static nl.ixvodex.fews.castor.FrameType unmarshalFrameType(final java.io.Reader reader) 
   throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException 
   {
      // The cast holds because FrameType is passed as the unmarshal target.
      return (nl.ixvodex.fews.castor.FrameType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.FrameType.class, reader);
   }

   /**
    * Method validate.
    * 
    * @throws org.exolab.castor.xml.ValidationException if this object
    * is an invalid instance according to the schema
    */
   public void validate() 
   throws org.exolab.castor.xml.ValidationException 
   {
       // A fresh Validator is made on each call, so validation keeps no state between calls.
       org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
       validator.validate(this);
   }

}
