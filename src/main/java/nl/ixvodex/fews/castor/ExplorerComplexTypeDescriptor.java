package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.TimeSeriesStatusEnumStringType;
import nl.ixvodex.fews.castor.types.UnitSystemEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class descriptor for ExplorerComplexType; all of its metadata is set in the constructor, and the
 * getters below only return it.
 */
public class ExplorerComplexTypeDescriptor extends XMLClassDescriptorImpl {
   /**
    * Never assigned in this class, so getNameSpacePrefix returns null and no prefix is declared by
    * this descriptor.
    */
   private String nsPrefix;
   private String nsURI;
   private String xmlName;
   /**
    * Set to null in the constructor and returned by getIdentity, so no field of
    * ExplorerComplexType is declared as its identity.
    */
   private XMLFieldDescriptor identity;

   /**
    * Builds every field descriptor in turn, reusing the local variables descriptor, fieldValidator
    * and stringValidator for each one. Each validator is attached after its descriptor has been
    * added, so every step works on the descriptor object that was just created and registered.
    */
   public ExplorerComplexTypeDescriptor() {
      super();
      this.nsURI = "http://www.ixvodex.nl/fews";
      this.xmlName = "ExplorerComplexType";
      this.identity = null;
      Object unusedFirst = null;
      Object unusedSecond = null;
      Object unusedThird = null;
      // The only attribute mapped here is version, held as a String. It is marked immutable, which
      // tells Castor that a new value replaces the old one instead of being modified in place, and
      // it is marked required.
      XMLFieldDescriptorImpl descriptor = new XMLFieldDescriptorImpl(String.class, "_version", "version", NodeType.Attribute);
      descriptor.setImmutable(true);
      descriptor.setHandler(new XmlFieldGetterSetter(ExplorerComplexType::getVersion, ExplorerComplexType::setVersion));
      descriptor.setRequired(true);
      this.addFieldDescriptor(descriptor);
      // A minOccurs of 1 makes validation fail when the version attribute is absent, matching the
      // required flag set above.
      FieldValidator fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      StringValidator stringValidator = new StringValidator();
      // The version text must be 1 to 64 characters long, with whitespace preserved as written.
      stringValidator.setMinLength(1);
      stringValidator.setMaxLength(64);
      stringValidator.setWhiteSpace("preserve");
      // A fixed value means validation passes only when version equals "1.1"; for example, a
      // document that carries version="1.0" is rejected even though it meets the length limits.
      stringValidator.setFixed("1.1");
      fieldValidator.setValidator(stringValidator);
      descriptor.setValidator(fieldValidator);
      // Optional string child element: it gets neither a required flag nor a minOccurs, so the
      // validator only sets whitespace handling and places no length limits on the text.
      descriptor = new XMLFieldDescriptorImpl(String.class, "_description", "description", NodeType.Element);
      descriptor.setImmutable(true);
      descriptor.setHandler(new XmlFieldGetterSetter(ExplorerComplexType::getDescription, ExplorerComplexType::setDescription));
      // Child elements are placed in the same namespace as the class element, so they are read and
      // written as qualified names in that namespace.
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      fieldValidator = new FieldValidator();
      stringValidator = new StringValidator();
      stringValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(stringValidator);
      descriptor.setValidator(fieldValidator);
      // Nested complex child. The NewInstance handler receives a constructor reference, so the
      // unmarshaller can create a fresh SystemInformationComplexType before filling it and passing
      // it to the setter. This field is not marked immutable because the nested object is
      // populated in place.
      descriptor = new XMLFieldDescriptorImpl(SystemInformationComplexType.class, "_systemInformation", "systemInformation", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getSystemInformation, ExplorerComplexType::setSystemInformation, SystemInformationComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      // systemInformation is mandatory: it is marked required here and given a minOccurs of 1
      // below, so a document without it fails validation.
      descriptor.setRequired(true);
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      descriptor.setValidator(fieldValidator);
      // Enumerated child element. EnumFieldHandler wraps the plain getter/setter pair and converts
      // between the element text and TimeSeriesStatusEnumStringType values.
      descriptor = new XMLFieldDescriptorImpl(TimeSeriesStatusEnumStringType.class, "_timeSeriesStatus", "timeSeriesStatus", NodeType.Element);
      XmlFieldGetterSetter getterSetter = new XmlFieldGetterSetter(ExplorerComplexType::getTimeSeriesStatus, ExplorerComplexType::setTimeSeriesStatus);
      descriptor.setHandler(new EnumFieldHandler(TimeSeriesStatusEnumStringType.class, getterSetter));
      descriptor.setImmutable(true);
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      // A FieldValidator without settings adds no constraint of its own beyond the descriptor's
      // occurrence rules, which leaves this element optional.
      descriptor.setValidator(new FieldValidator());
      // The globalDatum, systemUnitsLabel and displayUnitsLabel elements follow the same pattern
      // as description: optional immutable strings whose validators only preserve whitespace.
      descriptor = new XMLFieldDescriptorImpl(String.class, "_globalDatum", "globalDatum", NodeType.Element);
      descriptor.setImmutable(true);
      descriptor.setHandler(new XmlFieldGetterSetter(ExplorerComplexType::getGlobalDatum, ExplorerComplexType::setGlobalDatum));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      fieldValidator = new FieldValidator();
      stringValidator = new StringValidator();
      stringValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(stringValidator);
      descriptor.setValidator(fieldValidator);
      descriptor = new XMLFieldDescriptorImpl(String.class, "_systemUnitsLabel", "systemUnitsLabel", NodeType.Element);
      descriptor.setImmutable(true);
      descriptor.setHandler(new XmlFieldGetterSetter(ExplorerComplexType::getSystemUnitsLabel, ExplorerComplexType::setSystemUnitsLabel));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      fieldValidator = new FieldValidator();
      stringValidator = new StringValidator();
      stringValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(stringValidator);
      descriptor.setValidator(fieldValidator);
      descriptor = new XMLFieldDescriptorImpl(String.class, "_displayUnitsLabel", "displayUnitsLabel", NodeType.Element);
      descriptor.setImmutable(true);
      descriptor.setHandler(new XmlFieldGetterSetter(ExplorerComplexType::getDisplayUnitsLabel, ExplorerComplexType::setDisplayUnitsLabel));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      fieldValidator = new FieldValidator();
      stringValidator = new StringValidator();
      stringValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(stringValidator);
      descriptor.setValidator(fieldValidator);
      // units uses the same enum-handler arrangement as timeSeriesStatus, here converting text to
      // UnitSystemEnumStringType values.
      descriptor = new XMLFieldDescriptorImpl(UnitSystemEnumStringType.class, "_units", "units", NodeType.Element);
      getterSetter = new XmlFieldGetterSetter(ExplorerComplexType::getUnits, ExplorerComplexType::setUnits);
      descriptor.setHandler(new EnumFieldHandler(UnitSystemEnumStringType.class, getterSetter));
      descriptor.setImmutable(true);
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      // From here on, most child elements are optional nested complex types. Each is wired like
      // systemInformation, with a constructor reference for creating instances, but none of them
      // is marked required and each has a FieldValidator without settings.
      descriptor = new XMLFieldDescriptorImpl(ExplorerDateTimeSettingsComplexType.class, "_dateTime", "dateTime", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getDateTime, ExplorerComplexType::setDateTime, ExplorerDateTimeSettingsComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      // Optional immutable string holding the map panel name, validated like the other plain
      // strings.
      descriptor = new XMLFieldDescriptorImpl(String.class, "_mapPanelName", "mapPanelName", NodeType.Element);
      descriptor.setImmutable(true);
      descriptor.setHandler(new XmlFieldGetterSetter(ExplorerComplexType::getMapPanelName, ExplorerComplexType::setMapPanelName));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      fieldValidator = new FieldValidator();
      stringValidator = new StringValidator();
      stringValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(stringValidator);
      descriptor.setValidator(fieldValidator);
      // Nested complex type read into a freshly constructed GeoMapComplexType.
      descriptor = new XMLFieldDescriptorImpl(GeoMapComplexType.class, "_map", "map", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getMap, ExplorerComplexType::setMap, GeoMapComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      descriptor = new XMLFieldDescriptorImpl(FileMenuComplexType.class, "_fileMenu", "fileMenu", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getFileMenu, ExplorerComplexType::setFileMenu, FileMenuComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      descriptor = new XMLFieldDescriptorImpl(InteractiveExportFormatsComplexType.class, "_interactiveExportFormats", "interactiveExportFormats", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getInteractiveExportFormats, ExplorerComplexType::setInteractiveExportFormats, InteractiveExportFormatsComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      // This property is named statusBarConfig, both as a field and as an element. The separate
      // statusBar element further down maps to a different type, DeprecatedStatusBarComplexType.
      descriptor = new XMLFieldDescriptorImpl(StatusBarComplexType.class, "_statusBarConfig", "statusBarConfig", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getStatusBarConfig, ExplorerComplexType::setStatusBarConfig, StatusBarComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      // Relative period child element, created through RelativePeriodComplexType::new.
      descriptor = new XMLFieldDescriptorImpl(RelativePeriodComplexType.class, "_locationHistoryBarRelativePeriod", "locationHistoryBarRelativePeriod", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getLocationHistoryBarRelativePeriod, ExplorerComplexType::setLocationHistoryBarRelativePeriod, RelativePeriodComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      // Primitive boolean element. A primitive cannot be null, so the handler also takes a has
      // method and a delete method: has reports whether a value was set, so an absent element is
      // not confused with false, and delete clears that flag.
      descriptor = new XMLFieldDescriptorImpl(Boolean.TYPE, "_showLocationsOutsideVisibilityPeriod", "showLocationsOutsideVisibilityPeriod", NodeType.Element);
      descriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ExplorerComplexType::getShowLocationsOutsideVisibilityPeriod, ExplorerComplexType::hasShowLocationsOutsideVisibilityPeriod, ExplorerComplexType::setShowLocationsOutsideVisibilityPeriod, ExplorerComplexType::deleteShowLocationsOutsideVisibilityPeriod));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      fieldValidator = new FieldValidator();
      // BooleanValidator checks that the element content is a valid boolean value.
      fieldValidator.setValidator(new BooleanValidator());
      descriptor.setValidator(fieldValidator);
      // explorerTasks is the second mandatory child element, after systemInformation: it is marked
      // required and gets a minOccurs of 1, so a document that omits it fails validation.
      descriptor = new XMLFieldDescriptorImpl(ExplorerTasksComplexType.class, "_explorerTasks", "explorerTasks", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getExplorerTasks, ExplorerComplexType::setExplorerTasks, ExplorerTasksComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setRequired(true);
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      descriptor.setValidator(fieldValidator);
      // The log panel, panel sizes, panel header and options elements are optional nested types,
      // each wired in the same way as the nested types above.
      descriptor = new XMLFieldDescriptorImpl(LogPanelConfigComplexType.class, "_logPanelConfig", "logPanelConfig", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getLogPanelConfig, ExplorerComplexType::setLogPanelConfig, LogPanelConfigComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      descriptor = new XMLFieldDescriptorImpl(PanelSizesComplexType.class, "_panelSizes", "panelSizes", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getPanelSizes, ExplorerComplexType::setPanelSizes, PanelSizesComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      descriptor = new XMLFieldDescriptorImpl(PanelHeadersComplexType.class, "_panelHeaderLabels", "panelHeaderLabels", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getPanelHeaderLabels, ExplorerComplexType::setPanelHeaderLabels, PanelHeadersComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      descriptor = new XMLFieldDescriptorImpl(ExplorerOptionsComplexType.class, "_explorerOptions", "explorerOptions", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getExplorerOptions, ExplorerComplexType::setExplorerOptions, ExplorerOptionsComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      // zoomExtents, statusBar, restSettings and, further down, parameterListConfig are mapped
      // like every other optional nested element. Apart from the class named in each descriptor,
      // nothing in their mapping differs.
      descriptor = new XMLFieldDescriptorImpl(DeprecatedZoomExtentsComplexType.class, "_zoomExtents", "zoomExtents", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getZoomExtents, ExplorerComplexType::setZoomExtents, DeprecatedZoomExtentsComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      descriptor = new XMLFieldDescriptorImpl(DeprecatedStatusBarComplexType.class, "_statusBar", "statusBar", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getStatusBar, ExplorerComplexType::setStatusBar, DeprecatedStatusBarComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      descriptor = new XMLFieldDescriptorImpl(DeprecatedRestSettingsComplexType.class, "_restSettings", "restSettings", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getRestSettings, ExplorerComplexType::setRestSettings, DeprecatedRestSettingsComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      // Rolling barrel options child element, created through its own constructor reference.
      descriptor = new XMLFieldDescriptorImpl(RollingBarrelOptionsComplexType.class, "_rollingBarrelOptions", "rollingBarrelOptions", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getRollingBarrelOptions, ExplorerComplexType::setRollingBarrelOptions, RollingBarrelOptionsComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      // Optional primitive boolean that is tracked with has and delete methods, like
      // showLocationsOutsideVisibilityPeriod.
      descriptor = new XMLFieldDescriptorImpl(Boolean.TYPE, "_autoLogin", "autoLogin", NodeType.Element);
      descriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ExplorerComplexType::getAutoLogin, ExplorerComplexType::hasAutoLogin, ExplorerComplexType::setAutoLogin, ExplorerComplexType::deleteAutoLogin));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      fieldValidator = new FieldValidator();
      fieldValidator.setValidator(new BooleanValidator());
      descriptor.setValidator(fieldValidator);
      // Optional primitive int element that uses the same has/delete handler pattern as the
      // booleans.
      descriptor = new XMLFieldDescriptorImpl(Integer.TYPE, "_loginMinimumBuildNumber", "loginMinimumBuildNumber", NodeType.Element);
      descriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ExplorerComplexType::getLoginMinimumBuildNumber, ExplorerComplexType::hasLoginMinimumBuildNumber, ExplorerComplexType::setLoginMinimumBuildNumber, ExplorerComplexType::deleteLoginMinimumBuildNumber));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      fieldValidator = new FieldValidator();
      IntegerValidator integerValidator = new IntegerValidator();
      // An inclusive minimum of 1 rejects zero and negative values: for example, 0 fails
      // validation while 1 passes. Because the element is optional, the check only applies when a
      // value is present.
      integerValidator.setMinInclusive(1);
      fieldValidator.setValidator(integerValidator);
      descriptor.setValidator(fieldValidator);
      // Date-time child element whose value is created through DateTimeComplexType::new.
      descriptor = new XMLFieldDescriptorImpl(DateTimeComplexType.class, "_loginEarliestAllowedLocalDataStoreCreationDate", "loginEarliestAllowedLocalDataStoreCreationDate", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getLoginEarliestAllowedLocalDataStoreCreationDate, ExplorerComplexType::setLoginEarliestAllowedLocalDataStoreCreationDate, DateTimeComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      descriptor = new XMLFieldDescriptorImpl(DeprecatedParameterListComplexType.class, "_parameterListConfig", "parameterListConfig", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getParameterListConfig, ExplorerComplexType::setParameterListConfig, DeprecatedParameterListComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      // The notification, logEventNotification and forecasterNotesNotification elements are three
      // separate optional nested types, each with its own handler and constructor reference.
      descriptor = new XMLFieldDescriptorImpl(NotificationComplexType.class, "_notification", "notification", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getNotification, ExplorerComplexType::setNotification, NotificationComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      descriptor = new XMLFieldDescriptorImpl(LogEventNotificationComplexType.class, "_logEventNotification", "logEventNotification", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getLogEventNotification, ExplorerComplexType::setLogEventNotification, LogEventNotificationComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      descriptor = new XMLFieldDescriptorImpl(ForecasterNotesNotificationComplexType.class, "_forecasterNotesNotification", "forecasterNotesNotification", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getForecasterNotesNotification, ExplorerComplexType::setForecasterNotesNotification, ForecasterNotesNotificationComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      // piServicePortRange and vjdbcServicePortRange share the type PortRangeComplexType but use
      // distinct getter/setter pairs. Each handler also holds its own constructor reference, so
      // the two elements fill separate objects.
      descriptor = new XMLFieldDescriptorImpl(PortRangeComplexType.class, "_piServicePortRange", "piServicePortRange", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getPiServicePortRange, ExplorerComplexType::setPiServicePortRange, PortRangeComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      descriptor = new XMLFieldDescriptorImpl(PortRangeComplexType.class, "_vjdbcServicePortRange", "vjdbcServicePortRange", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getVjdbcServicePortRange, ExplorerComplexType::setVjdbcServicePortRange, PortRangeComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      // Optional primitive boolean, with presence tracked through the has and delete methods.
      descriptor = new XMLFieldDescriptorImpl(Boolean.TYPE, "_someSeriesCompletelyMissingIconVisible", "someSeriesCompletelyMissingIconVisible", NodeType.Element);
      descriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ExplorerComplexType::getSomeSeriesCompletelyMissingIconVisible, ExplorerComplexType::hasSomeSeriesCompletelyMissingIconVisible, ExplorerComplexType::setSomeSeriesCompletelyMissingIconVisible, ExplorerComplexType::deleteSomeSeriesCompletelyMissingIconVisible));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      fieldValidator = new FieldValidator();
      fieldValidator.setValidator(new BooleanValidator());
      descriptor.setValidator(fieldValidator);
      // Document viewer and default colour scheme settings are optional nested types.
      descriptor = new XMLFieldDescriptorImpl(DocumentViewerComplexType.class, "_documentViewer", "documentViewer", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getDocumentViewer, ExplorerComplexType::setDocumentViewer, DocumentViewerComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      descriptor = new XMLFieldDescriptorImpl(DefaultColorSchemesComplexType.class, "_defaultColorSchemes", "defaultColorSchemes", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getDefaultColorSchemes, ExplorerComplexType::setDefaultColorSchemes, DefaultColorSchemesComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
      // Optional primitive int. Its IntegerValidator is given no bounds here, unlike
      // loginMinimumBuildNumber, so this descriptor places no range limit on the value.
      descriptor = new XMLFieldDescriptorImpl(Integer.TYPE, "_numberOfTimeSeriesBlobsForWarning", "numberOfTimeSeriesBlobsForWarning", NodeType.Element);
      descriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ExplorerComplexType::getNumberOfTimeSeriesBlobsForWarning, ExplorerComplexType::hasNumberOfTimeSeriesBlobsForWarning, ExplorerComplexType::setNumberOfTimeSeriesBlobsForWarning, ExplorerComplexType::deleteNumberOfTimeSeriesBlobsForWarning));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      fieldValidator = new FieldValidator();
      fieldValidator.setValidator(new IntegerValidator());
      descriptor.setValidator(fieldValidator);
      // Optional primitive boolean, with presence tracked through the has and delete methods.
      descriptor = new XMLFieldDescriptorImpl(Boolean.TYPE, "_showIconForUnacknowledgedWarnings", "showIconForUnacknowledgedWarnings", NodeType.Element);
      descriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ExplorerComplexType::getShowIconForUnacknowledgedWarnings, ExplorerComplexType::hasShowIconForUnacknowledgedWarnings, ExplorerComplexType::setShowIconForUnacknowledgedWarnings, ExplorerComplexType::deleteShowIconForUnacknowledgedWarnings));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      fieldValidator = new FieldValidator();
      fieldValidator.setValidator(new BooleanValidator());
      descriptor.setValidator(fieldValidator);
      // Optional immutable string element, validated like the other plain strings, with whitespace
      // preserved.
      descriptor = new XMLFieldDescriptorImpl(String.class, "_ocConfigDirPermission", "ocConfigDirPermission", NodeType.Element);
      descriptor.setImmutable(true);
      descriptor.setHandler(new XmlFieldGetterSetter(ExplorerComplexType::getOcConfigDirPermission, ExplorerComplexType::setOcConfigDirPermission));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      fieldValidator = new FieldValidator();
      stringValidator = new StringValidator();
      stringValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(stringValidator);
      descriptor.setValidator(fieldValidator);
      // Last descriptor registered: an optional nested element for local data store snapshot
      // download settings.
      descriptor = new XMLFieldDescriptorImpl(LocalDataStoreSnapshotDownloadComplexType.class, "_localDataStoreSnapshotDownload", "localDataStoreSnapshotDownload", NodeType.Element);
      descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExplorerComplexType::getLocalDataStoreSnapshotDownload, ExplorerComplexType::setLocalDataStoreSnapshotDownload, LocalDataStoreSnapshotDownloadComplexType::new));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      descriptor.setValidator(new FieldValidator());
   }

   /**
    * Returns null, so this descriptor declares no access mode of its own.
    */
   public AccessMode getAccessMode() {
      return null;
   }

   /**
    * Returns null: no parent class descriptor is declared, so the field descriptors added in the
    * constructor are the only ones this class describes.
    */
   public ClassDescriptor getExtends() {
      return null;
   }

   /**
    * Returns the identity field, which the constructor always leaves as null.
    */
   public FieldDescriptor getIdentity() {
      return this.identity;
   }

   /**
    * Binds this descriptor to ExplorerComplexType, the class whose getters and setters the method
    * references in every handler point at.
    */
   public Class getJavaClass() {
      return ExplorerComplexType.class;
   }

   /**
    * Returns nsPrefix, which is null because nothing in this class assigns it.
    */
   public String getNameSpacePrefix() {
      return this.nsPrefix;
   }

   /**
    * Returns the namespace set in the constructor, which is the same one given to every child
    * element descriptor.
    */
   public String getNameSpaceURI() {
      return this.nsURI;
   }

   /**
    * The descriptor itself serves as the TypeValidator, so validating an ExplorerComplexType runs
    * through the field descriptors and the FieldValidators attached to them in the constructor.
    */
   public TypeValidator getValidator() {
      return this;
   }

   /**
    * Returns "ExplorerComplexType", the element name set in the constructor, which Castor matches
    * against when it reads or writes this type.
    */
   public String getXMLName() {
      return this.xmlName;
   }
}
