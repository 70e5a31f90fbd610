// Stand-in for the XmlToJson library: converts XML to a JSONObject keyed by the root element's name.
// An element's attributes and child elements become keys (a repeated child becomes a JSONArray), text
// is kept as a string (under "content" when the element also has attributes or children).
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;
import java.io.StringReader;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class XmlToJson {
    private final JSONObject json;

    private XmlToJson(JSONObject json) { this.json = json; }

    public JSONObject toJson() { return json; }

    private static Object element(XmlPullParser p) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < p.getAttributeCount(); i++) o.put(p.getAttributeName(i), p.getAttributeValue(i));
        StringBuilder text = new StringBuilder();
        for (int t = p.next(); t != XmlPullParser.END_TAG; t = p.next()) {
            if (t == XmlPullParser.START_TAG) {
                String name = p.getName();
                o.accumulate(name, element(p));
            } else if (t == XmlPullParser.TEXT) text.append(p.getText());
        }
        String content = text.toString().trim();
        if (o.length() == 0) return content;
        if (!content.isEmpty()) o.put("content", content);
        return o;
    }

    public static class Builder {
        private final String xml;

        public Builder(String xml) { this.xml = xml; }

        public XmlToJson build() {
            try {
                XmlPullParser p = Xml.newPullParser();
                p.setInput(new StringReader(xml));
                JSONObject root = new JSONObject();
                if (p.nextTag() == XmlPullParser.START_TAG) {
                    String name = p.getName();
                    root.put(name, element(p));
                }
                return new XmlToJson(root);
            } catch (Exception e) {
                throw new IllegalArgumentException("Not readable as XML", e);
            }
        }
    }
}
