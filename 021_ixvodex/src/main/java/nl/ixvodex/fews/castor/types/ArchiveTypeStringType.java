package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class ArchiveTypeStringType.
 */
public class ArchiveTypeStringType
		implements java.io.Serializable
	{

		// --------------------------/
		// - Class/Member Variables -/
		// --------------------------/

		/**
		 * Field FORECASTARCHIVE_TYPE
		 */
		public static final int FORECASTARCHIVE_TYPE = 0;

		/**
		 * Field FORECASTARCHIVE
		 */
		public static final nl.ixvodex.fews.castor.types.ArchiveTypeStringType FORECASTARCHIVE;

		/**
		 * Field THRESHOLDEVENTSARCHIVE_TYPE
		 */
		public static final int THRESHOLDEVENTSARCHIVE_TYPE = 1;

		/**
		 * Field THRESHOLDEVENTSARCHIVE
		 */
		public static final nl.ixvodex.fews.castor.types.ArchiveTypeStringType THRESHOLDEVENTSARCHIVE;

		/**
		 * Field TIMESERIESARCHIVE_TYPE
		 */
		public static final int TIMESERIESARCHIVE_TYPE = 2;

		/**
		 * Field TIMESERIESARCHIVE
		 */
		public static final nl.ixvodex.fews.castor.types.ArchiveTypeStringType TIMESERIESARCHIVE;

		/**
		 * Field CONFIGURATIONARCHIVE_TYPE
		 */
		public static final int CONFIGURATIONARCHIVE_TYPE = 3;

		/**
		 * Field CONFIGURATIONARCHIVE
		 */
		public static final nl.ixvodex.fews.castor.types.ArchiveTypeStringType CONFIGURATIONARCHIVE;

		// ---------------/
		// - Constructors -/
		// ---------------/

		private ArchiveTypeStringType(final int type, final java.lang.String value)
			{
				super();
				this.type = type;
				this.stringValue = value;

			} //-- nl.ixvodex.fews.castor.types.ArchiveTypeStringType(int,
			// java.lang.String)

		// -----------/
		// - Methods -/
		// -----------/

		static
			{
				// Each name here must match its key in init() character for character, including
				// the mixed case.
				FORECASTARCHIVE = new ArchiveTypeStringType(FORECASTARCHIVE_TYPE, "ForecastArchive");
				THRESHOLDEVENTSARCHIVE = new ArchiveTypeStringType(THRESHOLDEVENTSARCHIVE_TYPE, "ThresholdEventsArchive");
				TIMESERIESARCHIVE = new ArchiveTypeStringType(TIMESERIESARCHIVE_TYPE, "TimeSeriesArchive");
				CONFIGURATIONARCHIVE = new ArchiveTypeStringType(CONFIGURATIONARCHIVE_TYPE, "ConfigurationArchive");
				// The table is built last because Hashtable rejects null values. The field
				// declaration below has no initializer; adding one would reset the table after
				// this block.
				_memberTable = init();
			}

		/**
		 * Method enumerate.
		 * 
		 * Returns an enumeration of all possible instances of ArchiveTypeStringType
		 * 
		 * @return an Enumeration over all possible instances of ArchiveTypeStringType
		 */
		public static java.util.Enumeration enumerate()
			{

				// The enumeration comes from a Hashtable, so its order does not follow the _TYPE
				// numbers.
				return _memberTable.elements();
			} //-- java.util.Enumeration enumerate()

		/**
		 * Method getType.Returns the type of this ArchiveTypeStringType
		 * 
		 * @return the type of this ArchiveTypeStringType
		 */
		public int getType()
			{
				// Returns 0 to 3 in declaration order; TIMESERIESARCHIVE gives 2.
				return this.type;
			} //-- int getType()

		/**
		 * Method init.
		 * Used to initialize the table
		 */
		private static Hashtable init()
			{
				Hashtable members = new Hashtable();
				members.put("ForecastArchive", FORECASTARCHIVE);
				members.put("ThresholdEventsArchive", THRESHOLDEVENTSARCHIVE);
				members.put("TimeSeriesArchive", TIMESERIESARCHIVE);
				members.put("ConfigurationArchive", CONFIGURATIONARCHIVE);
				return members;
			} //-- java.util.Hashtable init()

		/**
		 * Method toString.Returns the String representation of this
		 * ArchiveTypeStringType
		 * 
		 * @return the String representation of this ArchiveTypeStringType
		 */
		public java.lang.String toString()
			{
				// The returned text is the table key, so it round-trips through valueOf.
				return this.stringValue;
			} //-- java.lang.String toString()

		public static ArchiveTypeStringType valueOf(final String string)
			throws IllegalArgumentException
			{

				Object obj = null;
				if (string != null)
					{
						// The match is case-sensitive, so an all-lowercase name is not found and
						// ends in the exception below.
						obj = _memberTable.get(string);
					}
				if (obj == null)
					{
						String err = "'" + string + "' is not a valid " + "ArchiveTypeStringType";
						// A null argument also reaches this point and appears as 'null' in the
						// message.
						throw new IllegalArgumentException(err);
					}
				return (ArchiveTypeStringType) obj;

			} //-- ArchiveTypeStringType valueOf( final String)

		//-------------/
		//- Variables -/
		//-------------/

		/**
		 * Field _memberTable
		 */
		private static java.util.Hashtable _memberTable;

		/**
		 * Field type
		 */
		private int type = -1;

		/**
		 * Field stringValue
		 */
		private java.lang.String stringValue = null;

	}
