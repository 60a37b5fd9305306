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
        XmltvUrl instance = new XmltvUrl();
        INSTANCE = instance;
        urlTemplate = "http://%s:%s/xmltv.php?username=%s&password=%s";
    }
}
