// Stand-in for JADO (com.inzoom, the commercial Java-ADO bridge, not served by Maven Central).
package com.inzoom.adox;

import com.inzoom.ado.Connection;
import com.inzoom.adojni.ComException;

/**
 * ADOX catalog. Creating a database needs the Jet engine of Windows through the native bridge,
 * which this stand-in does not have.
 */
public class Catalog {
    public Connection create(String connectionString) {
        throw new ComException("ADOX is not available, can not create " + connectionString);
    }
}
