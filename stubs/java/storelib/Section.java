/*
 * STAND-IN for the StoreLib controller library and the RAID controllers it drives (see
 * StoreLibPlugIn): one section of the plain hardware file the stand-in simulates.
 */
package storelib;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * One section of the hardware file: key=value lines after a "[type]" line (the lines before the
 * first section form the section "settings"; lines starting with # are comments). A number is
 * decimal or 0x hex, a word of WORDS, or a sum of those joined by '+'; a list is comma separated.
 */
class Section
{
    /** Drive states, also used to name them in event descriptions */
    static final String STATES = "unconfigured-good=0 unconfigured-bad=1 hot-spare=2 offline=16 failed=17 rebuild=20 online=24";
    /** The other words a number may be written as */
    private static final String OTHER_WORDS = "SAS=2 SATA=3 1E=17 no-read-ahead=0 read-ahead=4 adaptive-read-ahead=12"
        + " write-through=0 write-back=1 adaptive-write=2 write-cache-bad-bbu=16 direct-io=0 cached-io=96"
        + " read-write=0 read-only=2 blocked=3 unchanged=0 enabled=1 disabled=2";
    private static final Hashtable WORDS = new Hashtable();

    static
    {
        String[] words = (STATES + " " + OTHER_WORDS).split(" ");
        for (int i = 0; i < words.length; i++)
        {
            String[] pair = words[i].split("=");
            WORDS.put(pair[0], Long.valueOf(pair[1]));
        }
    }

    String type;
    private Hashtable values = new Hashtable();

    private Section(String type)
    {
        this.type = type;
    }

    static ArrayList read(String path) throws IOException
    {
        ArrayList sections = new ArrayList();
        Section current = new Section("settings");
        sections.add(current);
        BufferedReader in = new BufferedReader(new FileReader(path));
        try
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                line = line.trim();
                int equals = line.indexOf('=');
                if (line.startsWith("[") && line.indexOf(']') > 0)
                {
                    current = new Section(line.substring(1, line.indexOf(']')).trim());
                    sections.add(current);
                }
                else if (!line.startsWith("#") && equals > 0)
                    current.values.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
        finally
        {
            in.close();
        }
        return sections;
    }

    boolean has(String key)
    {
        return values.containsKey(key);
    }

    String text(String key, String defaultValue)
    {
        return has(key) ? (String)values.get(key) : defaultValue;
    }

    long number(String key, long defaultValue)
    {
        return has(key) ? number(text(key, "")) : defaultValue;
    }

    int[] numbers(String key)
    {
        String[] items = text(key, "").split(",");
        int count = (items.length == 1 && items[0].trim().length() == 0) ? 0 : items.length;
        int[] result = new int[count];
        for (int i = 0; i < count; i++)
            result[i] = (int)number(items[i]);
        return result;
    }

    private static long number(String value)
    {
        long sum = 0;
        String[] terms = value.split("\\+");
        for (int i = 0; i < terms.length; i++)
        {
            String term = terms[i].trim();
            sum += WORDS.containsKey(term) ? ((Long)WORDS.get(term)).longValue() : Long.decode(term).longValue();
        }
        return sum;
    }

    /** The word of STATES for a drive state, or the number */
    static String stateName(int state)
    {
        String[] words = STATES.split(" ");
        for (int i = 0; i < words.length; i++)
        {
            if (words[i].endsWith("=" + state))
                return words[i].substring(0, words[i].indexOf('='));
        }
        return String.valueOf(state);
    }
}
