package Framework.PluginManagers;

import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

/**
 * What a plug-in says of itself. In the framework's plug-in list (command 259) each plug-in is a
 * record of PLUGIN_INFO_LENGTH bytes: int major group at 0, int minor group at 4, WWN at 8 (24 bytes),
 * version at 32 (32 bytes), description at 64 (256 bytes).
 */
public class PluginInfo
{
    public static final int PLUGIN_INFO_LENGTH = 320;

    private int majorGroup;
    private int minorGroup;
    /**
     * Empty defaults let getBytes run when a plug-in never sets these.
     */
    private String version = "";
    private String WWN;
    private String description = "";

    public void setMajorGroup(int majorGroup)
    {
        this.majorGroup = majorGroup;
    }

    public void setMinorGroup(int minorGroup)
    {
        this.minorGroup = minorGroup;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public void setWWN(String WWN)
    {
        this.WWN = WWN;
    }

    public String getWWN()
    {
        return WWN;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public byte[] getBytes()
    {
        byte record[] = new byte[PLUGIN_INFO_LENGTH];
        NetworkToJavaConverter.intToByteArray(majorGroup, record, 0);
        NetworkToJavaConverter.intToByteArray(minorGroup, record, 4);
        // A WWN must be set first; exactly WWN_LENGTH bytes of its byte form fill the field at 8.
        System.arraycopy(NetworkPacket.convertWWNStringToByteArray(WWN), 0, record, 8, NetworkPacket.WWN_LENGTH);
        // Text uses the platform charset and is cut to its field, 32 or 256 bytes; shorter text
        // leaves zeros after it.
        byte text[] = version.getBytes();
        System.arraycopy(text, 0, record, 32, Math.min(text.length, 32));
        text = description.getBytes();
        System.arraycopy(text, 0, record, 64, Math.min(text.length, 256));
        return record;
    }
}
