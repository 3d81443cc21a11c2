package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class ChainageUnitEnumStringType.
 */
public class ChainageUnitEnumStringType
		implements java.io.Serializable
	{

		// --------------------------/
		// - Class/Member Variables -/
		// --------------------------/

		/**
		 * Field M_TYPE
		 */
		public static final int M_TYPE = 0;

		/**
		 * Field M
		 */
		public static final nl.ixvodex.fews.castor.types.ChainageUnitEnumStringType M;

		/**
		 * Field KM_TYPE
		 */
		public static final int KM_TYPE = 1;

		/**
		 * Field KM
		 */
		public static final nl.ixvodex.fews.castor.types.ChainageUnitEnumStringType KM;

		/**
		 * Field FOOT_TYPE
		 */
		public static final int FOOT_TYPE = 2;

		/**
		 * Field FOOT
		 */
		public static final nl.ixvodex.fews.castor.types.ChainageUnitEnumStringType FOOT;

		// ---------------/
		// - Constructors -/
		// ---------------/

		private ChainageUnitEnumStringType(final int type, final java.lang.String value)
			{
				// The constructor is private, so M, KM and FOOT are the only members created by
				// this class.
				super();
				this.type = type;
				this.stringValue = value;

			} //-- nl.ixvodex.fews.castor.types.ChainageUnitEnumStringType(int,
			// java.lang.String)

		// -----------/
		// - Methods -/
		// -----------/

		static
			{
				M = new ChainageUnitEnumStringType(M_TYPE, "m");
				KM = new ChainageUnitEnumStringType(KM_TYPE, "km");
				FOOT = new ChainageUnitEnumStringType(FOOT_TYPE, "foot");
				// Built after the constants because Hashtable rejects null values; an initializer
				// on the field below would reset this table.
				_memberTable = init();
			}

		/**
		 * Method enumerate.
		 * 
		 * Returns an enumeration of all possible instances of
		 * ChainageUnitEnumStringType
		 * 
		 * @return an Enumeration over all possible instances of
		 *         ChainageUnitEnumStringType
		 */
		public static java.util.Enumeration enumerate()
			{

				// Hashtable order is not guaranteed to follow the _TYPE numbers.
				return _memberTable.elements();
			} //-- java.util.Enumeration enumerate()

		/**
		 * Method getType.Returns the type of this
		 * ChainageUnitEnumStringType
		 * 
		 * @return the type of this ChainageUnitEnumStringType
		 */
		public int getType()
			{
				// Returns 0, 1 or 2; KM gives 1.
				return this.type;
			} //-- int getType()

		/**
		 * Method init.
		 * Used to initialize the table
		 */
		private static Hashtable init()
			{
				Hashtable members = new Hashtable();
				// Keys must equal the constructor strings so that valueOf(x.toString()) returns x.
				members.put("m", M);
				members.put("km", KM);
				members.put("foot", FOOT);
				return members;
			} //-- java.util.Hashtable init()

		/**
		 * Method toString.Returns the String representation of this
		 * ChainageUnitEnumStringType
		 * 
		 * @return the String representation of this
		 *         ChainageUnitEnumStringType
		 */
		public java.lang.String toString()
			{
				return this.stringValue;
			} //-- java.lang.String toString()

		public static ChainageUnitEnumStringType valueOf(final String string)
			throws IllegalArgumentException
			{

				Object obj = null;
				if (string != null)
					{
						// The lookup is case-sensitive.
						obj = _memberTable.get(string);
					}
				if (obj == null)
					{
						String err = "'" + string + "' is not a valid " + "ChainageUnitEnumStringType";
						// Null and unknown names both reach this point.
						throw new IllegalArgumentException(err);
					}
				return (ChainageUnitEnumStringType) obj;

			} //-- ChainageUnitEnumStringType valueOf( final String)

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
