package RalviNex;

import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

/**
 * A plug-in of the framework's plug-in list: int major group at 0, int minor group at 4,
 * WWN at 8 (24 bytes), version at 32 (32 bytes), description at 64 (256 bytes).
 */
public class PluginInfo
{
    public static final int PLUGIN_INFO_LENGTH = 320;

    private int majorGroup;
    private int minorGroup;
    private String WWN;

    public PluginInfo(byte buffer[], int offset)
    {
        // Both groups are little-endian ints. The version at byte 32 and the description at byte
        // 64 are not parsed.
        majorGroup = NetworkToJavaConverter.byteArrayToInt(buffer, offset);
        minorGroup = NetworkToJavaConverter.byteArrayToInt(buffer, offset + 4);
        // The WWN starts at offset + 8, just after the two group ints.
        WWN = NetworkPacket.convertByteArrayToWWNString(buffer, offset + 8);
    }

    public int getMajorGroup()
    {
        return majorGroup;
    }

    public int getMinorGroup()
    {
        return minorGroup;
    }

    public String getWWN()
    {
        return WWN;
    }
}
