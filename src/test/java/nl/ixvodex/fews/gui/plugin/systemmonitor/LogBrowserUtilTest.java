/*
 * Checks that LogBrowserUtil.setResultSetRow passes on the SQLException from a result set that
 * cannot be positioned, instead of swallowing it.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class LogBrowserUtilTest {

    @Test
    void aFailedCursorMoveReachesTheCaller() {
        // a forward-only result set refuses absolute positioning
        ResultSet forwardOnly = (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class[]{ResultSet.class},
                (proxy, method, args) -> {
                    // Every method of the proxy throws, so whichever ResultSet call
                    // setResultSetRow makes will fail.
                    throw new SQLException("forward only");
                });
        assertThrows(SQLException.class, () -> LogBrowserUtil.setResultSetRow(forwardOnly, 3));
    }
}
