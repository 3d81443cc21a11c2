package nl.ixvodex.fews.castor;

/**
 * Holder for one connection: wfsConnection, wmsConnection or arcSdeConnection. Its descriptor
 * marks these as a choice, so a document should carry only one of them. The setters here do not
 * clear the other two, so setting a second leaves both non-null.
 */
public class GeoMapComplexTypeChoice2Item implements java.io.Serializable 
{      //--------------------------/
      //- Class/Member Variables -/
      //--------------------------/

      private nl.ixvodex.fews.castor.WfsConnectionComplexType _wfsConnection;

      private nl.ixvodex.fews.castor.WfsConnectionComplexType _wmsConnection;

      private nl.ixvodex.fews.castor.ArcSdeConnectionComplexType _arcSdeConnection;


      //----------------/
      //- Constructors -/
      //----------------/

      public GeoMapComplexTypeChoice2Item() {
          // All three connections start as null.
          super();
      } //-- nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2Item()


      //-----------/
      //- Methods -/
      //-----------/

      /**
       * Returns the value of field 'arcSdeConnection'.
       * 
       * @return the value of field 'ArcSdeConnection'.
       */
      public nl.ixvodex.fews.castor.ArcSdeConnectionComplexType getArcSdeConnection()
      {
          return this._arcSdeConnection;
      } //-- nl.ixvodex.fews.castor.ArcSdeConnectionComplexType getArcSdeConnection() 

      /**
       * Returns the value of field 'wfsConnection'.
       * 
       * @return the value of field 'WfsConnection'.
       */
      public nl.ixvodex.fews.castor.WfsConnectionComplexType getWfsConnection()
      {
          return this._wfsConnection;
      } //-- nl.ixvodex.fews.castor.WfsConnectionComplexType getWfsConnection() 

      /**
       * Returns the value of field 'wmsConnection'.
       * 
       * @return the value of field 'WmsConnection'.
       */
      public nl.ixvodex.fews.castor.WfsConnectionComplexType getWmsConnection()
      {
          return this._wmsConnection;
      } //-- nl.ixvodex.fews.castor.WfsConnectionComplexType getWmsConnection() 

      /**
       * Sets the value of field 'arcSdeConnection'.
       * 
       * @param arcSdeConnection the value of field
       * 'arcSdeConnection'.
       */
      public void setArcSdeConnection(nl.ixvodex.fews.castor.ArcSdeConnectionComplexType arcSdeConnection)
      {
          this._arcSdeConnection = arcSdeConnection;
      } //-- void setArcSdeConnection(nl.ixvodex.fews.castor.ArcSdeConnectionComplexType) 

      /**
       * Sets the value of field 'wfsConnection'.
       * 
       * @param wfsConnection the value of field 'wfsConnection'.
       */
      public void setWfsConnection(nl.ixvodex.fews.castor.WfsConnectionComplexType wfsConnection)
      {
          this._wfsConnection = wfsConnection;
      } //-- void setWfsConnection(nl.ixvodex.fews.castor.WfsConnectionComplexType) 

      /**
       * Sets the value of field 'wmsConnection'.
       * 
       * @param wmsConnection the value of field 'wmsConnection'.
       */
      public void setWmsConnection(nl.ixvodex.fews.castor.WfsConnectionComplexType wmsConnection)
      {
          this._wmsConnection = wmsConnection;
      } //-- void setWmsConnection(nl.ixvodex.fews.castor.WfsConnectionComplexType) 

}
