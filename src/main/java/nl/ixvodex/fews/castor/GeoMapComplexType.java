package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Map settings bound to XML by Castor. Marshaller and Unmarshaller reach the data through the
 * get/set pairs below, so renaming a property changes which element it maps to. Single-valued
 * fields stay null until set. The two repeated groups are held in lists that the constructor
 * creates and no method replaces.
 */
public class GeoMapComplexType implements java.io.Serializable 
{      //--------------------------/
      //- Class/Member Variables -/
      //--------------------------/

      /**
       * description of the map
       */
      private java.lang.String _description;

      /**
       * The coordinate reference system of the map.
       */
      private java.lang.String _geoDatum;

      private nl.ixvodex.fews.castor.types.MapProjectionEnumStringType _projection;

      /**
       * Null until setGeoMapComplexTypeChoice is called; nothing in this class fills it in.
       */
      private nl.ixvodex.fews.castor.GeoMapComplexTypeChoice _geoMapComplexTypeChoice;

      private nl.ixvodex.fews.castor.ScaleBarChoice _scaleBarChoice;

      private nl.ixvodex.fews.castor.NorthArrowChoice _northArrowChoice;

      /**
       * switching labels on and off at map level
       * 
       */
      private boolean _labelsVisible;

      /**
       * keeps track of state for field: _labelsVisible
       */
      private boolean _has_labelsVisible;

      /**
       * Kept as the text it was given; this class never parses it or checks its format.
       */
      private java.lang.String _backgroundColor;

      /**
       * how much is the backgroundColor transparant.
       * 0 means completely transparant.
       * 100 means completely opaque.
       * 
       */
      private int _backgroundOpaquenessPercentage;

      /**
       * keeps track of state for field: _backgroundOpaquenessPercentage
       */
      private boolean _has_backgroundOpaquenessPercentage;

      /**
       * The list is raw, so element type rests on the typed add/set methods; getters cast on the
       * way out. Order is insertion order, which is also the order the elements are written out.
       */
      private java.util.ArrayList _geoMapComplexTypeChoice2List;

      /**
       * Same rules as the list above: raw, kept in insertion order, and never null.
       */
      private java.util.ArrayList _layerChoiceList;

      /**
       * A primitive cannot be null, so _has_toolbarButtonToolTipAvailable records whether a value
       * was ever given. A new object reads false here while the has flag is also false.
       */
      private boolean _toolbarButtonToolTipAvailable;

      /**
       * keeps track of state for field: _toolbarButtonToolTipAvailable
       */
      private boolean _has_toolbarButtonToolTipAvailable;


      //----------------/
      //- Constructors -/
      //----------------/

      public GeoMapComplexType() {
          super();
          // The lists are created here so that count, enumerate and array getters give 0 or empty
          // on a fresh object instead of throwing.
          _geoMapComplexTypeChoice2List = new ArrayList();
          _layerChoiceList = new ArrayList();
      } //-- nl.ixvodex.fews.castor.GeoMapComplexType()


      //-----------/
      //- Methods -/
      //-----------/

      /**
       * 
       * 
       * @param vGeoMapComplexTypeChoice2
       */
      public void addGeoMapComplexTypeChoice2(nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2 vGeoMapComplexTypeChoice2)
          throws java.lang.IndexOutOfBoundsException
      {
          // There is no null check. A null element is stored as is and counts in
          // getGeoMapComplexTypeChoice2Count.
          _geoMapComplexTypeChoice2List.add(vGeoMapComplexTypeChoice2);
      } //-- void addGeoMapComplexTypeChoice2(nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2) 

      /**
       * 
       * 
       * @param index
       * @param vGeoMapComplexTypeChoice2
       * @throws java.lang.IndexOutOfBoundsException if the index
       * given is outside the bounds of the collection
       */
      public void addGeoMapComplexTypeChoice2(int index, nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2 vGeoMapComplexTypeChoice2)
          throws java.lang.IndexOutOfBoundsException
      {
          // The index may equal the current count, which appends. Any larger or negative index
          // makes ArrayList throw IndexOutOfBoundsException.
          _geoMapComplexTypeChoice2List.add(index, vGeoMapComplexTypeChoice2);
      } //-- void addGeoMapComplexTypeChoice2(int, nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2) 

      /**
       * 
       * 
       * @param vLayerChoice
       */
      public void addLayerChoice(nl.ixvodex.fews.castor.LayerChoice vLayerChoice)
          throws java.lang.IndexOutOfBoundsException
      {
          // There is no null check. A null element is stored and counted like any other.
          _layerChoiceList.add(vLayerChoice);
      } //-- void addLayerChoice(nl.ixvodex.fews.castor.LayerChoice) 

      /**
       * 
       * 
       * @param index
       * @param vLayerChoice
       * @throws java.lang.IndexOutOfBoundsException if the index
       * given is outside the bounds of the collection
       */
      public void addLayerChoice(int index, nl.ixvodex.fews.castor.LayerChoice vLayerChoice)
          throws java.lang.IndexOutOfBoundsException
      {
          // The index may equal the count, which appends. Beyond that ArrayList throws
          // IndexOutOfBoundsException.
          _layerChoiceList.add(index, vLayerChoice);
      } //-- void addLayerChoice(int, nl.ixvodex.fews.castor.LayerChoice) 

      /**
       * Method clearGeoMapComplexTypeChoice2
       * 
       */
      public void clearGeoMapComplexTypeChoice2()
      {
          // Only this list is emptied; every other field keeps its value.
          _geoMapComplexTypeChoice2List.clear();
      } //-- void clearGeoMapComplexTypeChoice2() 

      /**
       * Method clearLayerChoice
       * 
       */
      public void clearLayerChoice()
      {
          _layerChoiceList.clear();
      } //-- void clearLayerChoice() 

      /**
       * Method deleteBackgroundOpaquenessPercentage
       * 
       */
      public void deleteBackgroundOpaquenessPercentage()
      {
          // Only the flag is reset. The old number stays in the field and
          // getBackgroundOpaquenessPercentage still returns it, so read
          // hasBackgroundOpaquenessPercentage first.
          this._has_backgroundOpaquenessPercentage= false;
      } //-- void deleteBackgroundOpaquenessPercentage() 

      /**
       * Method deleteLabelsVisible
       * 
       */
      public void deleteLabelsVisible()
      {
          // Only the flag is reset. getLabelsVisible still returns the last value given.
          this._has_labelsVisible= false;
      } //-- void deleteLabelsVisible() 

      /**
       * Method deleteToolbarButtonToolTipAvailable
       * 
       */
      public void deleteToolbarButtonToolTipAvailable()
      {
          // Only the flag is reset. getToolbarButtonToolTipAvailable still returns the last value
          // given.
          this._has_toolbarButtonToolTipAvailable= false;
      } //-- void deleteToolbarButtonToolTipAvailable() 

      /**
       * Method enumerateGeoMapComplexTypeChoice2
       * 
       */
      public java.util.Enumeration enumerateGeoMapComplexTypeChoice2()
      {
          // This wraps a live iterator over the list. Adding or removing items before the
          // enumeration ends makes the next step throw ConcurrentModificationException.
          return new IteratorEnumeration( _geoMapComplexTypeChoice2List.iterator() );
      } //-- java.util.Enumeration enumerateGeoMapComplexTypeChoice2() 

      /**
       * Method enumerateLayerChoice
       * 
       */
      public java.util.Enumeration enumerateLayerChoice()
      {
          // This is a live view like enumerateGeoMapComplexTypeChoice2, so do not change the list
          // while walking it.
          return new IteratorEnumeration( _layerChoiceList.iterator() );
      } //-- java.util.Enumeration enumerateLayerChoice() 

      /**
       * Returns the value of field 'backgroundColor'.
       * 
       * @return the value of field 'BackgroundColor'.
       */
      public java.lang.String getBackgroundColor()
      {
          return this._backgroundColor;
      } //-- java.lang.String getBackgroundColor() 

      /**
       * Returns the value of field 'backgroundOpaquenessPercentage'.
       * The field 'backgroundOpaquenessPercentage' has the
       * following description: how much is the backgroundColor
       * transparant.
       * 0 means completely transparant.
       * 100 means completely opaque.
       * 
       * @return the value of field 'BackgroundOpaquenessPercentage'.
       */
      public int getBackgroundOpaquenessPercentage()
      {
          // Returns 0 when never set. Only hasBackgroundOpaquenessPercentage tells that apart from
          // an explicit 0, which means completely transparent.
          return this._backgroundOpaquenessPercentage;
      } //-- int getBackgroundOpaquenessPercentage() 

      /**
       * Returns the value of field 'description'. The field
       * 'description' has the following description: description
       * of the map
       * 
       * @return the value of field 'Description'.
       */
      public java.lang.String getDescription()
      {
          return this._description;
      } //-- java.lang.String getDescription() 

      /**
       * Returns the value of field 'geoDatum'. The field 'geoDatum'
       * has the following description: The coordinate reference
       * system of the map.
       * 
       * @return the value of field 'GeoDatum'.
       */
      public java.lang.String getGeoDatum()
      {
          return this._geoDatum;
      } //-- java.lang.String getGeoDatum() 

      /**
       * Returns the value of field 'geoMapComplexTypeChoice'.
       * 
       * @return the value of field 'GeoMapComplexTypeChoice'.
       */
      public nl.ixvodex.fews.castor.GeoMapComplexTypeChoice getGeoMapComplexTypeChoice()
      {
          return this._geoMapComplexTypeChoice;
      } //-- nl.ixvodex.fews.castor.GeoMapComplexTypeChoice getGeoMapComplexTypeChoice() 

      /**
       * 
       * 
       * @param index
       * @throws java.lang.IndexOutOfBoundsException if the index
       * given is outside the bounds of the collection
       * @return the value of the GeoMapComplexTypeChoice2 at the
       * given index
       */
      public nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2 getGeoMapComplexTypeChoice2(int index)
          throws java.lang.IndexOutOfBoundsException
      {
          //-- check bounds for index
          if ((index < 0) || (index > _geoMapComplexTypeChoice2List.size())) {
              throw new IndexOutOfBoundsException();
          }
          
          return (nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2) _geoMapComplexTypeChoice2List.get(index);
      } //-- nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2 getGeoMapComplexTypeChoice2(int) 

      /**
       * Method getGeoMapComplexTypeChoice2
       * 
       * 
       * 
       * @return this collection as an Array
       */
      public nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2[] getGeoMapComplexTypeChoice2()
      {
          int size = _geoMapComplexTypeChoice2List.size();
          // A new array is built on every call, and an empty list gives a zero-length array, not
          // null. The array holds the same element objects as the list, so changing an element
          // changes this map.
          nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2[] mArray = new nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2[size];
          for (int index = 0; index < size; index++) {
              mArray[index] = (nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2) _geoMapComplexTypeChoice2List.get(index);
          }
          return mArray;
      } //-- nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2[] getGeoMapComplexTypeChoice2() 

      /**
       * Method getGeoMapComplexTypeChoice2Count
       * 
       * 
       * 
       * @return the size of this collection
       */
      public int getGeoMapComplexTypeChoice2Count()
      {
          return this._geoMapComplexTypeChoice2List.size();
      } //-- int getGeoMapComplexTypeChoice2Count() 

      /**
       * Returns the value of field 'labelsVisible'. The field
       * 'labelsVisible' has the following description: switching
       * labels on and off at map level
       * 
       * 
       * @return the value of field 'LabelsVisible'.
       */
      public boolean getLabelsVisible()
      {
          // Returns false when never set. Use hasLabelsVisible to tell that apart from an explicit
          // false.
          return this._labelsVisible;
      } //-- boolean getLabelsVisible() 

      /**
       * 
       * 
       * @param index
       * @throws java.lang.IndexOutOfBoundsException if the index
       * given is outside the bounds of the collection
       * @return the value of the LayerChoice at the given index
       */
      public nl.ixvodex.fews.castor.LayerChoice getLayerChoice(int index)
          throws java.lang.IndexOutOfBoundsException
      {
          //-- check bounds for index
          if ((index < 0) || (index > _layerChoiceList.size())) {
              throw new IndexOutOfBoundsException();
          }
          
          return (nl.ixvodex.fews.castor.LayerChoice) _layerChoiceList.get(index);
      } //-- nl.ixvodex.fews.castor.LayerChoice getLayerChoice(int) 

      /**
       * Method getLayerChoice
       * 
       * 
       * 
       * @return this collection as an Array
       */
      public nl.ixvodex.fews.castor.LayerChoice[] getLayerChoice()
      {
          int size = _layerChoiceList.size();
          // This is a fresh array per call with shared elements; an empty list gives length 0.
          nl.ixvodex.fews.castor.LayerChoice[] mArray = new nl.ixvodex.fews.castor.LayerChoice[size];
          for (int index = 0; index < size; index++) {
              mArray[index] = (nl.ixvodex.fews.castor.LayerChoice) _layerChoiceList.get(index);
          }
          return mArray;
      } //-- nl.ixvodex.fews.castor.LayerChoice[] getLayerChoice() 

      /**
       * Method getLayerChoiceCount
       * 
       * 
       * 
       * @return the size of this collection
       */
      public int getLayerChoiceCount()
      {
          return this._layerChoiceList.size();
      } //-- int getLayerChoiceCount() 

      /**
       * Returns the value of field 'northArrowChoice'.
       * 
       * @return the value of field 'NorthArrowChoice'.
       */
      public nl.ixvodex.fews.castor.NorthArrowChoice getNorthArrowChoice()
      {
          return this._northArrowChoice;
      } //-- nl.ixvodex.fews.castor.NorthArrowChoice getNorthArrowChoice() 

      /**
       * Returns the value of field 'projection'.
       * 
       * @return the value of field 'Projection'.
       */
      public nl.ixvodex.fews.castor.types.MapProjectionEnumStringType getProjection()
      {
          return this._projection;
      } //-- nl.ixvodex.fews.castor.types.MapProjectionEnumStringType getProjection() 

      /**
       * Returns the value of field 'scaleBarChoice'.
       * 
       * @return the value of field 'ScaleBarChoice'.
       */
      public nl.ixvodex.fews.castor.ScaleBarChoice getScaleBarChoice()
      {
          return this._scaleBarChoice;
      } //-- nl.ixvodex.fews.castor.ScaleBarChoice getScaleBarChoice() 

      /**
       * Returns the value of field 'toolbarButtonToolTipAvailable'.
       * 
       * @return the value of field 'ToolbarButtonToolTipAvailable'.
       */
      public boolean getToolbarButtonToolTipAvailable()
      {
          // Returns false when never set. Check hasToolbarButtonToolTipAvailable to tell the cases
          // apart.
          return this._toolbarButtonToolTipAvailable;
      } //-- boolean getToolbarButtonToolTipAvailable() 

      /**
       * Method hasBackgroundOpaquenessPercentage
       * 
       * 
       * 
       * @return true if a value for BackgroundOpaquenessPercentage
       * has been set
       */
      public boolean hasBackgroundOpaquenessPercentage()
      {
          return this._has_backgroundOpaquenessPercentage;
      } //-- boolean hasBackgroundOpaquenessPercentage() 

      /**
       * Method hasLabelsVisible
       * 
       * 
       * 
       * @return true if a value for LabelsVisible has been set
       */
      public boolean hasLabelsVisible()
      {
          return this._has_labelsVisible;
      } //-- boolean hasLabelsVisible() 

      /**
       * Method hasToolbarButtonToolTipAvailable
       * 
       * 
       * 
       * @return true if a value for ToolbarButtonToolTipAvailable
       * has been set
       */
      public boolean hasToolbarButtonToolTipAvailable()
      {
          return this._has_toolbarButtonToolTipAvailable;
      } //-- boolean hasToolbarButtonToolTipAvailable() 

      /**
       * Method isValid
       * 
       * 
       * 
       * @return true if this object is valid according to the schema
       */
      public boolean isValid()
      {
          try {
              // The ValidationException is swallowed and only false comes back. Call validate
              // directly to learn which rule failed.
              validate();
          }
          catch (org.exolab.castor.xml.ValidationException vex) {
              return false;
          }
          return true;
      } //-- boolean isValid() 

      /**
       * Method marshal
       * 
       * 
       * 
       * @param out
       */
      public void marshal(java.io.Writer out)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
      {
          // The static Marshaller looks up the class descriptor and writes this object and
          // everything it refers to.
          Marshaller.marshal(this, out);
      } //-- void marshal(java.io.Writer) 

      /**
       * Method marshal
       * 
       * 
       * 
       * @param handler
       */
      public void marshal(org.xml.sax.ContentHandler handler)
          throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
      {
          Marshaller.marshal(this, handler);
      } //-- void marshal(org.xml.sax.ContentHandler) 

      /**
       * Method removeGeoMapComplexTypeChoice2
       * 
       * @param vGeoMapComplexTypeChoice2
       * @return true if the object was removed from the collection.
       */
      public boolean removeGeoMapComplexTypeChoice2(nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2 vGeoMapComplexTypeChoice2)
      {
          // Matching uses equals, and only the first match is removed. Returns false and changes
          // nothing when the item is absent.
          boolean removed = _geoMapComplexTypeChoice2List.remove(vGeoMapComplexTypeChoice2);
          return removed;
      } //-- boolean removeGeoMapComplexTypeChoice2(nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2) 

      /**
       * Method removeLayerChoice
       * 
       * @param vLayerChoice
       * @return true if the object was removed from the collection.
       */
      public boolean removeLayerChoice(nl.ixvodex.fews.castor.LayerChoice vLayerChoice)
      {
          // Removes the first element equal to the argument; returns false when none is found.
          boolean removed = _layerChoiceList.remove(vLayerChoice);
          return removed;
      } //-- boolean removeLayerChoice(nl.ixvodex.fews.castor.LayerChoice) 

      /**
       * Sets the value of field 'backgroundColor'.
       * 
       * @param backgroundColor the value of field 'backgroundColor'.
       */
      public void setBackgroundColor(java.lang.String backgroundColor)
      {
          this._backgroundColor = backgroundColor;
      } //-- void setBackgroundColor(java.lang.String) 

      /**
       * Sets the value of field 'backgroundOpaquenessPercentage'.
       * The field 'backgroundOpaquenessPercentage' has the
       * following description: how much is the backgroundColor
       * transparant.
       * 0 means completely transparant.
       * 100 means completely opaque.
       * 
       * @param backgroundOpaquenessPercentage the value of field
       * 'backgroundOpaquenessPercentage'.
       */
      public void setBackgroundOpaquenessPercentage(int backgroundOpaquenessPercentage)
      {
          // The value is stored without a range check, so the 0 to 100 range in the field comment
          // is not enforced here.
          this._backgroundOpaquenessPercentage = backgroundOpaquenessPercentage;
          this._has_backgroundOpaquenessPercentage = true;
      } //-- void setBackgroundOpaquenessPercentage(int) 

      /**
       * Sets the value of field 'description'. The field
       * 'description' has the following description: description
       * of the map
       * 
       * @param description the value of field 'description'.
       */
      public void setDescription(java.lang.String description)
      {
          this._description = description;
      } //-- void setDescription(java.lang.String) 

      /**
       * Sets the value of field 'geoDatum'. The field 'geoDatum' has
       * the following description: The coordinate reference system
       * of the map.
       * 
       * @param geoDatum the value of field 'geoDatum'.
       */
      public void setGeoDatum(java.lang.String geoDatum)
      {
          this._geoDatum = geoDatum;
      } //-- void setGeoDatum(java.lang.String) 

      /**
       * Sets the value of field 'geoMapComplexTypeChoice'.
       * 
       * @param geoMapComplexTypeChoice the value of field
       * 'geoMapComplexTypeChoice'.
       */
      public void setGeoMapComplexTypeChoice(nl.ixvodex.fews.castor.GeoMapComplexTypeChoice geoMapComplexTypeChoice)
      {
          this._geoMapComplexTypeChoice = geoMapComplexTypeChoice;
      } //-- void setGeoMapComplexTypeChoice(nl.ixvodex.fews.castor.GeoMapComplexTypeChoice) 

      /**
       * 
       * 
       * @param index
       * @param vGeoMapComplexTypeChoice2
       * @throws java.lang.IndexOutOfBoundsException if the index
       * given is outside the bounds of the collection
       */
      public void setGeoMapComplexTypeChoice2(int index, nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2 vGeoMapComplexTypeChoice2)
          throws java.lang.IndexOutOfBoundsException
      {
          //-- check bounds for index
          if ((index < 0) || (index > _geoMapComplexTypeChoice2List.size())) {
              throw new IndexOutOfBoundsException();
          }
          // This replaces the item in place and does not insert, so the count stays the same.
          _geoMapComplexTypeChoice2List.set(index, vGeoMapComplexTypeChoice2);
      } //-- void setGeoMapComplexTypeChoice2(int, nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2) 

      /**
       * 
       * 
       * @param geoMapComplexTypeChoice2Array
       */
      public void setGeoMapComplexTypeChoice2(nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2[] geoMapComplexTypeChoice2Array)
      {
          //-- copy array
          _geoMapComplexTypeChoice2List.clear();
          // The list is cleared before the array is read. A null array therefore throws
          // NullPointerException and leaves the list empty. Elements are copied by reference, so
          // later changes to the array itself do not reach the list.
          for (int i = 0; i < geoMapComplexTypeChoice2Array.length; i++) {
              _geoMapComplexTypeChoice2List.add(geoMapComplexTypeChoice2Array[i]);
          }
      } //-- void setGeoMapComplexTypeChoice2(nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2[]) 

      /**
       * Sets the value of field 'labelsVisible'. The field
       * 'labelsVisible' has the following description: switching
       * labels on and off at map level
       * 
       * 
       * @param labelsVisible the value of field 'labelsVisible'.
       */
      public void setLabelsVisible(boolean labelsVisible)
      {
          this._labelsVisible = labelsVisible;
          this._has_labelsVisible = true;
      } //-- void setLabelsVisible(boolean) 

      /**
       * 
       * 
       * @param index
       * @param vLayerChoice
       * @throws java.lang.IndexOutOfBoundsException if the index
       * given is outside the bounds of the collection
       */
      public void setLayerChoice(int index, nl.ixvodex.fews.castor.LayerChoice vLayerChoice)
          throws java.lang.IndexOutOfBoundsException
      {
          //-- check bounds for index
          if ((index < 0) || (index > _layerChoiceList.size())) {
              throw new IndexOutOfBoundsException();
          }
          // This replaces in place; the count does not change.
          _layerChoiceList.set(index, vLayerChoice);
      } //-- void setLayerChoice(int, nl.ixvodex.fews.castor.LayerChoice) 

      /**
       * 
       * 
       * @param layerChoiceArray
       */
      public void setLayerChoice(nl.ixvodex.fews.castor.LayerChoice[] layerChoiceArray)
      {
          //-- copy array
          _layerChoiceList.clear();
          // The list is emptied first, so a null array leaves it empty before NullPointerException
          // is thrown.
          for (int i = 0; i < layerChoiceArray.length; i++) {
              _layerChoiceList.add(layerChoiceArray[i]);
          }
      } //-- void setLayerChoice(nl.ixvodex.fews.castor.LayerChoice[]) 

      /**
       * Sets the value of field 'northArrowChoice'.
       * 
       * @param northArrowChoice the value of field 'northArrowChoice'
       */
      public void setNorthArrowChoice(nl.ixvodex.fews.castor.NorthArrowChoice northArrowChoice)
      {
          this._northArrowChoice = northArrowChoice;
      } //-- void setNorthArrowChoice(nl.ixvodex.fews.castor.NorthArrowChoice) 

      /**
       * Sets the value of field 'projection'.
       * 
       * @param projection the value of field 'projection'.
       */
      public void setProjection(nl.ixvodex.fews.castor.types.MapProjectionEnumStringType projection)
      {
          this._projection = projection;
      } //-- void setProjection(nl.ixvodex.fews.castor.types.MapProjectionEnumStringType) 

      /**
       * Sets the value of field 'scaleBarChoice'.
       * 
       * @param scaleBarChoice the value of field 'scaleBarChoice'.
       */
      public void setScaleBarChoice(nl.ixvodex.fews.castor.ScaleBarChoice scaleBarChoice)
      {
          this._scaleBarChoice = scaleBarChoice;
      } //-- void setScaleBarChoice(nl.ixvodex.fews.castor.ScaleBarChoice) 

      /**
       * Sets the value of field 'toolbarButtonToolTipAvailable'.
       * 
       * @param toolbarButtonToolTipAvailable the value of field
       * 'toolbarButtonToolTipAvailable'.
       */
      public void setToolbarButtonToolTipAvailable(boolean toolbarButtonToolTipAvailable)
      {
          this._toolbarButtonToolTipAvailable = toolbarButtonToolTipAvailable;
          this._has_toolbarButtonToolTipAvailable = true;
      } //-- void setToolbarButtonToolTipAvailable(boolean) 

      /**
       * Method unmarshalGeoMapComplexType
       * 
       * @param reader
       * @return the unmarshaled object
       * nl.ixvodex.fews.castor.GeoMapComplexType
       */
      public static nl.ixvodex.fews.castor.GeoMapComplexType unmarshalGeoMapComplexType(java.io.Reader reader)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
      {
          // The class literal tells the Unmarshaller what to build, which is why the cast on the
          // result holds.
          return (nl.ixvodex.fews.castor.GeoMapComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GeoMapComplexType.class, reader);
      } //-- nl.ixvodex.fews.castor.GeoMapComplexType unmarshalGeoMapComplexType(java.io.Reader) 

      /**
       * Method validate
       * 
       */
      public void validate()
          throws org.exolab.castor.xml.ValidationException
      {
          // A new Validator is made per call and checks this object against the rules in its class
          // descriptor.
          Validator validator = new Validator();
          validator.validate(this);
      } //-- void validate() 

}
