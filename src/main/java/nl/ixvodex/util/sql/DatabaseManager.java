/*
 * Builds an ExtendedConnection by loading a DatabaseDriver class by name, creating it through its
 * no-argument constructor and asking it for a connection made from the given properties. The
 * Properties overload reads the class name from the "driver" key first.
 */
package nl.ixvodex.util.sql;

import java.util.Properties;

public class DatabaseManager {
	public static ExtendedConnection createConnection(String driverClassName, Properties properties)
		throws ErrorLoadingDriverException, PropertyNotFoundException, IllegalPropertyValueException {
		Class clazz;
		try {
			clazz = Class.forName(driverClassName);
		}
		catch (ClassNotFoundException e) {
			throw new ErrorLoadingDriverException("Can not find driver:" + driverClassName);
		}

		DatabaseDriver driver;
		try {
			// Each reflective failure, including a class that does not implement DatabaseDriver
			// and so fails the cast, becomes an ErrorLoadingDriverException naming the class.
			driver = (DatabaseDriver) clazz.newInstance();
		}
		catch (InstantiationException e) {
			throw new ErrorLoadingDriverException("InstantiationException" + driverClassName);
		}
		catch (IllegalAccessException e) {
			throw new ErrorLoadingDriverException("IllegalAccessException:" + driverClassName);
		}
		catch (ClassCastException e) {
			throw new ErrorLoadingDriverException("Driver not implementing DatabaseDriver interface:" + driverClassName);
		}

		ExtendedConnection result =  driver.getInstance(properties);
        return result;
	}

	public static ExtendedConnection createConnection(Properties properties)
		throws ErrorLoadingDriverException, PropertyNotFoundException, IllegalPropertyValueException {

		String className = properties.getProperty("driver");
		// A missing driver key fails with PropertyNotFoundException before any class is loaded.
		if (className == null) {
			throw new PropertyNotFoundException("driver");
		}

		return createConnection(className, properties);
	}
}
