/*
 * Reads and rewrites tags of one log entry held as a single string, using regular expressions
 * instead of an XML parser, so each lookup takes the first matching tag pair.
 */
package Services;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One log entry, kept as one line of XML:
 * &lt;log&gt;&lt;id&gt;..&lt;/id&gt;&lt;dd&gt;..&lt;/dd&gt;&lt;month&gt;..&lt;/month&gt;&lt;yyyy&gt;..&lt;/yyyy&gt;
 * &lt;hh&gt;..&lt;/hh&gt;&lt;mm&gt;..&lt;/mm&gt;&lt;ss&gt;..&lt;/ss&gt;&lt;param&gt;..&lt;/param&gt;...&lt;/log&gt;,
 * to which the log service adds languageCode and localizedMessage.
 */
public class LogXMLParser
{
    private static final String ROOT_END = "</log>";

    private String xml;

    public LogXMLParser(String xmlLine)
    {
        xml = xmlLine.trim();
    }

    public LogXMLParser(byte[] buffer, int offset, int length)
    {
        this(new String(buffer, offset, length));
    }

    private static Matcher find(String xml, String tag)
    {
        // The tag is quoted so that regex characters in it match literally. (.*?) stops at the
        // first closing tag, and no match spans a line break because DOTALL is not set.
        return Pattern.compile("<" + Pattern.quote(tag) + ">(.*?)</" + Pattern.quote(tag) + ">").matcher(xml);
    }

    private static String unescape(String text)
    {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    public void setTagValue(String tag, String value)
    {
        // & is escaped before < and >, so the entities those produce are not escaped a second
        // time; getTagValue undoes the escaping.
        String element = "<" + tag + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + ">";
        Matcher m = find(xml, tag);
        // An existing element is replaced in place. Otherwise the closing </log> is cut from the
        // end by its length, and the new element goes just before it is added back.
        if (m.find())
            xml = xml.substring(0, m.start()) + element + xml.substring(m.end());
        else
            xml = xml.substring(0, xml.length() - ROOT_END.length()) + element + ROOT_END;
    }

    public String getTagValue(String tag)
    {
        Matcher m = find(xml, tag);
        // Returns null when the tag is absent.
        return m.find() ? unescape(m.group(1)) : null;
    }

    /** The entry's parameters, in order, for its message */
    public Object[] getParams()
    {
        ArrayList params = new ArrayList();
        Matcher m = find(xml, "param");
        while (m.find())
            params.add(unescape(m.group(1)));
        return params.toArray();
    }

    public String getXML()
    {
        return xml;
    }
}
