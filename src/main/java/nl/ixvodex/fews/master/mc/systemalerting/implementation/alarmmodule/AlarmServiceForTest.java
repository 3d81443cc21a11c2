package nl.ixvodex.fews.master.mc.systemalerting.implementation.alarmmodule;

/**
 * The alarm module web service that the MC test data sends its alarm alerts to. It runs on this
 * machine.
 */
public final class AlarmServiceForTest {
    private static final String WEBSERVICE_URL = "http://localhost:8088/AlarmService";

    private AlarmServiceForTest() {
    }

    public static String getWebserviceURL() {
        return WEBSERVICE_URL;
    }
}
