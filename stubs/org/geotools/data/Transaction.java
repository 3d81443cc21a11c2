// Stand-in for GeoTools (not served by a registry): a transaction on a data store; AUTO_COMMIT commits every change at once.
package org.geotools.data;

import java.io.IOException;

public interface Transaction {
    Transaction AUTO_COMMIT = new Transaction() {
        public void commit() {
        }

        public void rollback() {
        }

        public void close() {
        }
    };

    void commit() throws IOException;

    void rollback() throws IOException;

    void close() throws IOException;
}
