package nl.ixvodex.fews.castor;

/**
 * Class GridProjection.
 */
public class GridProjection implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.LambertConformalConicGeoDatumComplexType _lambertConformalConic;

    private nl.ixvodex.fews.castor.AzimuthalEquidistantGeoDatumComplexType _azimuthalEquidistant;

    private nl.ixvodex.fews.castor.LambertAzimuthalEqualAreaGeoDatumComplexType _lambertAzimuthalEqualArea;

    private nl.ixvodex.fews.castor.AlbersEqualAreaGeoDatumComplexType _albersEqualArea;

    private nl.ixvodex.fews.castor.MercatorGeoDatumComplexType _mercator;

    private nl.ixvodex.fews.castor.TransverseMercatorGeoDatumComplexType _transverseMercator;

    private nl.ixvodex.fews.castor.GeostationarySatelliteViewGeoDatumComplexType _geostationarySatelliteView;

    private nl.ixvodex.fews.castor.LatLongComplexType _rotatedNorthPole;

    private nl.ixvodex.fews.castor.LatLongComplexType _rotatedSouthPole;

    private nl.ixvodex.fews.castor.PolarStereographicGeoDatumComplexType _polarStereographic;

    private java.lang.String _geoDatum;

    private java.lang.String _projectionFile;

    private nl.ixvodex.fews.castor.RotatedCartesianComplexType _rotatedCartesian;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridProjection() {
        super();
    } //-- nl.ixvodex.fews.castor.GridProjection()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'albersEqualArea'.
     * 
     * @return the value of field 'AlbersEqualArea'.
     */
    public nl.ixvodex.fews.castor.AlbersEqualAreaGeoDatumComplexType getAlbersEqualArea(
    ) {
        return this._albersEqualArea;
    }

    /**
     * Returns the value of field 'azimuthalEquidistant'.
     * 
     * @return the value of field 'AzimuthalEquidistant'.
     */
    public nl.ixvodex.fews.castor.AzimuthalEquidistantGeoDatumComplexType getAzimuthalEquidistant(
    ) {
        return this._azimuthalEquidistant;
    }

    /**
     * Returns the value of field 'geoDatum'.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public java.lang.String getGeoDatum(
    ) {
        return this._geoDatum;
    }

    /**
     * Returns the value of field 'geostationarySatelliteView'.
     * 
     * @return the value of field 'GeostationarySatelliteView'.
     */
    public nl.ixvodex.fews.castor.GeostationarySatelliteViewGeoDatumComplexType getGeostationarySatelliteView(
    ) {
        return this._geostationarySatelliteView;
    }

    /**
     * Returns the value of field 'lambertAzimuthalEqualArea'.
     * 
     * @return the value of field 'LambertAzimuthalEqualArea'.
     */
    public nl.ixvodex.fews.castor.LambertAzimuthalEqualAreaGeoDatumComplexType getLambertAzimuthalEqualArea(
    ) {
        return this._lambertAzimuthalEqualArea;
    }

    /**
     * Returns the value of field 'lambertConformalConic'.
     * 
     * @return the value of field 'LambertConformalConic'.
     */
    public nl.ixvodex.fews.castor.LambertConformalConicGeoDatumComplexType getLambertConformalConic(
    ) {
        return this._lambertConformalConic;
    }

    /**
     * Returns the value of field 'mercator'.
     * 
     * @return the value of field 'Mercator'.
     */
    public nl.ixvodex.fews.castor.MercatorGeoDatumComplexType getMercator(
    ) {
        return this._mercator;
    }

    /**
     * Returns the value of field 'polarStereographic'.
     * 
     * @return the value of field 'PolarStereographic'.
     */
    public nl.ixvodex.fews.castor.PolarStereographicGeoDatumComplexType getPolarStereographic(
    ) {
        return this._polarStereographic;
    }

    /**
     * Returns the value of field 'projectionFile'.
     * 
     * @return the value of field 'ProjectionFile'.
     */
    public java.lang.String getProjectionFile(
    ) {
        return this._projectionFile;
    }

    /**
     * Returns the value of field 'rotatedCartesian'.
     * 
     * @return the value of field 'RotatedCartesian'.
     */
    public nl.ixvodex.fews.castor.RotatedCartesianComplexType getRotatedCartesian(
    ) {
        return this._rotatedCartesian;
    }

    /**
     * Returns the value of field 'rotatedNorthPole'.
     * 
     * @return the value of field 'RotatedNorthPole'.
     */
    public nl.ixvodex.fews.castor.LatLongComplexType getRotatedNorthPole(
    ) {
        return this._rotatedNorthPole;
    }

    /**
     * Returns the value of field 'rotatedSouthPole'.
     * 
     * @return the value of field 'RotatedSouthPole'.
     */
    public nl.ixvodex.fews.castor.LatLongComplexType getRotatedSouthPole(
    ) {
        return this._rotatedSouthPole;
    }

    /**
     * Returns the value of field 'transverseMercator'.
     * 
     * @return the value of field 'TransverseMercator'.
     */
    public nl.ixvodex.fews.castor.TransverseMercatorGeoDatumComplexType getTransverseMercator(
    ) {
        return this._transverseMercator;
    }

    /**
     * Sets the value of field 'albersEqualArea'.
     * 
     * @param albersEqualArea the value of field 'albersEqualArea'.
     */
    public void setAlbersEqualArea(
            final nl.ixvodex.fews.castor.AlbersEqualAreaGeoDatumComplexType albersEqualArea) {
        this._albersEqualArea = albersEqualArea;
    }

    /**
     * Sets the value of field 'azimuthalEquidistant'.
     * 
     * @param azimuthalEquidistant the value of field 'azimuthalEquidistant'.
     */
    public void setAzimuthalEquidistant(
            final nl.ixvodex.fews.castor.AzimuthalEquidistantGeoDatumComplexType azimuthalEquidistant) {
        this._azimuthalEquidistant = azimuthalEquidistant;
    }

    /**
     * Sets the value of field 'geostationarySatelliteView'.
     * 
     * @param geostationarySatelliteView the value of field 'geostationarySatelliteView'.
     */
    public void setGeostationarySatelliteView(
            final nl.ixvodex.fews.castor.GeostationarySatelliteViewGeoDatumComplexType geostationarySatelliteView) {
        this._geostationarySatelliteView = geostationarySatelliteView;
    }

    /**
     * Sets the value of field 'lambertAzimuthalEqualArea'.
     * 
     * @param lambertAzimuthalEqualArea the value of field 'lambertAzimuthalEqualArea'.
     */
    public void setLambertAzimuthalEqualArea(
            final nl.ixvodex.fews.castor.LambertAzimuthalEqualAreaGeoDatumComplexType lambertAzimuthalEqualArea) {
        this._lambertAzimuthalEqualArea = lambertAzimuthalEqualArea;
    }

    /**
     * Sets the value of field 'lambertConformalConic'.
     * 
     * @param lambertConformalConic the value of field 'lambertConformalConic'.
     */
    public void setLambertConformalConic(
            final nl.ixvodex.fews.castor.LambertConformalConicGeoDatumComplexType lambertConformalConic) {
        this._lambertConformalConic = lambertConformalConic;
    }

    /**
     * Sets the value of field 'mercator'.
     * 
     * @param mercator the value of field 'mercator'.
     */
    public void setMercator(
            final nl.ixvodex.fews.castor.MercatorGeoDatumComplexType mercator) {
        this._mercator = mercator;
    }

    /**
     * Sets the value of field 'polarStereographic'.
     * 
     * @param polarStereographic the value of field 'polarStereographic'.
     */
    public void setGeoDatum(final java.lang.String geoDatum) {
        this._geoDatum = geoDatum;
    }

    public void setPolarStereographic(
            final nl.ixvodex.fews.castor.PolarStereographicGeoDatumComplexType polarStereographic) {
        this._polarStereographic = polarStereographic;
    }

    /**
     * Sets the value of field 'projectionFile'.
     * 
     * @param projectionFile the value of field 'projectionFile'.
     */
    public void setProjectionFile(
            final java.lang.String projectionFile) {
        this._projectionFile = projectionFile;
    }

    /**
     * Sets the value of field 'rotatedCartesian'.
     * 
     * @param rotatedCartesian the value of field 'rotatedCartesian'.
     */
    public void setRotatedCartesian(
            final nl.ixvodex.fews.castor.RotatedCartesianComplexType rotatedCartesian) {
        this._rotatedCartesian = rotatedCartesian;
    }

    /**
     * Sets the value of field 'rotatedNorthPole'.
     * 
     * @param rotatedNorthPole the value of field 'rotatedNorthPole'.
     */
    public void setRotatedNorthPole(
            final nl.ixvodex.fews.castor.LatLongComplexType rotatedNorthPole) {
        this._rotatedNorthPole = rotatedNorthPole;
    }

    /**
     * Sets the value of field 'rotatedSouthPole'.
     * 
     * @param rotatedSouthPole the value of field 'rotatedSouthPole'.
     */
    public void setRotatedSouthPole(
            final nl.ixvodex.fews.castor.LatLongComplexType rotatedSouthPole) {
        this._rotatedSouthPole = rotatedSouthPole;
    }

    /**
     * Sets the value of field 'transverseMercator'.
     * 
     * @param transverseMercator the value of field 'transverseMercator'.
     */
    public void setTransverseMercator(
            final nl.ixvodex.fews.castor.TransverseMercatorGeoDatumComplexType transverseMercator) {
        this._transverseMercator = transverseMercator;
    }

}
