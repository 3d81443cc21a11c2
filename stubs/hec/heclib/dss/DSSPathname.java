// Stand-in for HEC-DSS (hec.heclib.dss): a DSS pathname "/A/B/C/D/E/F/" split into its six parts
// (A group, B location, C parameter, D start date, E time interval, F version).
package hec.heclib.dss;

public class DSSPathname {
    private final String[] parts = {"", "", "", "", "", ""};

    public void setPathname(String pathname) {
        String text = pathname.trim();
        if (text.startsWith("/")) text = text.substring(1);
        if (text.endsWith("/")) text = text.substring(0, text.length() - 1);
        String[] split = text.split("/", -1);
        if (split.length != 6)
            throw new IllegalArgumentException("DSS pathname should have six parts /A/B/C/D/E/F/: " + pathname);
        for (int i = 0; i < 6; i++) parts[i] = split[i];
    }

    public String getAPart() {
        return parts[0];
    }

    public String getBPart() {
        return parts[1];
    }

    public String getCPart() {
        return parts[2];
    }

    public String getDPart() {
        return parts[3];
    }

    public String getEPart() {
        return parts[4];
    }

    public String getFPart() {
        return parts[5];
    }

    public String getPathname() {
        return '/' + String.join("/", parts) + '/';
    }
}
