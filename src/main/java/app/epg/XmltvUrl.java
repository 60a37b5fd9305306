/*
 * Singleton holding an XMLTV address format string whose four %s slots are host, port, username
 * and password, filled in that order by String.format.
 */
package app.epg;

import org.jetbrains.annotations.NotNull;

public final class XmltvUrl {
    public static final XmltvUrl INSTANCE;

    @NotNull
    private static String urlTemplate;

    @NotNull
    public final String getUrlTemplate() {
        return urlTemplate;
    }

    private XmltvUrl() {
    }

    static {
        INSTANCE = new XmltvUrl();
        urlTemplate = "http://%s:%s/xmltv.php?username=%s&password=%s";
    }
}
