/*
 * Holds the general settings of the web operator client as a plain serializable bean: a few
 * strings, several nested complex types and a simple-type default component. Each value sits in a
 * private field reached through a matching getter and setter with no checks, conversion or
 * defaults, so every getter returns null until its setter has been called.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WebOperatorClientGeneralComplexType.
 * 
 * Bound through WebOperatorClientGeneralComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class WebOperatorClientGeneralComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _title.
     */
    private java.lang.String _title;

    /**
     * Field _icons.
     */
    private WebOperatorClientIconsComplexType _icons;

    /**
     * Field _login.
     */
    private WebOperatorClientLoginComplexType _login;

    /**
     * Field _defaultComponent.
     */
    private nl.ixvodex.fews.castor.types.WebOcComponentSimpleType _defaultComponent;

    /**
     * Field _customStyleSheet.
     */
    private java.lang.String _customStyleSheet;

    /**
     * Field _splashScreen.
     */
    private java.lang.String _splashScreen;

    /**
     * Field _helpMenu.
     */
    private WebOperatorClientHelpMenuComplexType _helpMenu;

    /**
     * Field _timeSettings.
     */
    private WebOperatorClientTimeSettingsComplexType _timeSettings;


      //----------------/
     //- Constructors -/
    //----------------/

    public WebOperatorClientGeneralComplexType() {
        // Leaves every field null, so a caller must set each property before it reads it.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getCustomStyleSheet() {
        return this._customStyleSheet;
    }

    public nl.ixvodex.fews.castor.types.WebOcComponentSimpleType getDefaultComponent() {
        return this._defaultComponent;
    }

    public WebOperatorClientHelpMenuComplexType getHelpMenu() {
        return this._helpMenu;
    }

    public WebOperatorClientIconsComplexType getIcons() {
        return this._icons;
    }

    public WebOperatorClientLoginComplexType getLogin() {
        return this._login;
    }

    public java.lang.String getSplashScreen() {
        return this._splashScreen;
    }

    public WebOperatorClientTimeSettingsComplexType getTimeSettings() {
        return this._timeSettings;
    }

    public java.lang.String getTitle() {
        return this._title;
    }

    public void setCustomStyleSheet(final java.lang.String customStyleSheet) {
        this._customStyleSheet = customStyleSheet;
    }

    /**
     * Stores the value as given with no null check, so passing null clears the default component.
     */
    public void setDefaultComponent(final nl.ixvodex.fews.castor.types.WebOcComponentSimpleType defaultComponent) {
        this._defaultComponent = defaultComponent;
    }

    /**
     * Keeps the caller's object rather than a copy, so later changes to that help menu show
     * through getHelpMenu; setIcons, setLogin and setTimeSettings behave the same way.
     */
    public void setHelpMenu(final WebOperatorClientHelpMenuComplexType helpMenu) {
        this._helpMenu = helpMenu;
    }

    public void setIcons(final WebOperatorClientIconsComplexType icons) {
        this._icons = icons;
    }

    public void setLogin(final WebOperatorClientLoginComplexType login) {
        this._login = login;
    }

    public void setSplashScreen(final java.lang.String splashScreen) {
        this._splashScreen = splashScreen;
    }

    public void setTimeSettings(final WebOperatorClientTimeSettingsComplexType timeSettings) {
        this._timeSettings = timeSettings;
    }

    /**
     * Accepts any string, including null or an empty one, without trimming or validation.
     */
    public void setTitle(final java.lang.String title) {
        this._title = title;
    }

}
