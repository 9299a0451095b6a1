package RalviNex;

/**
 * The server's host as the system-information plug-in describes it: short status at 0,
 * host name at 2 (64 bytes), OS name at 66 (64 bytes), OS version at 130 (64 bytes),
 * system type at 194.
 */
public class SASServerInfo
{
    private String hostName;
    private String osName;
    private String osVersion;
    private byte systemType;

    public SASServerInfo(String serverWWN, byte systemInfo[])
    {
        // Each text is a fixed 64-byte slot, so the buffer must hold at least 195 bytes. trim also
        // drops the zero padding, since it removes every character up to a space.
        hostName = new String(systemInfo, 2, 64).trim();
        osName = new String(systemInfo, 66, 64).trim();
        osVersion = new String(systemInfo, 130, 64).trim();
        // A single byte, kept as it is.
        systemType = systemInfo[194];
    }

    public String getHostName()
    {
        return hostName;
    }

    public String getOSName()
    {
        return osName;
    }

    public String getOSVersion()
    {
        return osVersion;
    }

    public byte getSystemType()
    {
        return systemType;
    }
}
