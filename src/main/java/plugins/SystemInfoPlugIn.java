package plugins;

import Framework.FrameworkInterface;
import Framework.VivaldiFramework;
import Framework.PluginManagers.PluginDataInfo;
import Framework.PluginManagers.PluginInfo;
import Framework.PluginManagers.PluginInterface;

import Services.NetworkToJavaConverter;

import java.net.InetAddress;

/**
 * Plugin that describes this host. Request: short 1. Reply (222 bytes): short status at 0
 * (0 success), host name at 2 (64 bytes), OS name at 66 (64 bytes), OS version at 130 (64 bytes),
 * system type (the framework setting systemType) at 194, the rest reserved.
 */
public class SystemInfoPlugIn implements PluginInterface {

  private final static int majorGroup = 0;
  private final static int minorGroup = 4;
  private final static String version = "1.00";
  private final static String description = "System Information Plugin version: " + version;
  public final static int SYSTEM_INFO_LENGTH = 222;
  private PluginInfo pluginInfo = new PluginInfo();

  public boolean init(String pluginwwn, FrameworkInterface frameworkInterface) {
    pluginInfo.setMajorGroup(majorGroup);
    pluginInfo.setMinorGroup(minorGroup);
    pluginInfo.setVersion(version);
    pluginInfo.setWWN(pluginwwn);
    pluginInfo.setDescription(description);
    return true;
  }

  public PluginInfo getPluginInfo() {
    return pluginInfo;
  }

  private static void putText(String text, byte[] buff, int offset) {
    byte[] bytes = text.getBytes();
    // Text is cut at 64 bytes so it cannot spill into the next field. Shorter text leaves zero
    // bytes after it. getBytes uses the platform's default charset.
    System.arraycopy(bytes, 0, buff, offset, Math.min(bytes.length, 64));
  }

  public boolean processCommand(PluginDataInfo pluginDataInfo) {
    // Any request other than 1 is refused and the buffer is left untouched.
    if (NetworkToJavaConverter.byteArrayToShort(pluginDataInfo.getBuffer(), 0) != 1)
      return false;
    // A new array is all zeros, so the status at 0 reads as success and the reserved bytes stay
    // zero.
    byte[] buff = new byte[SYSTEM_INFO_LENGTH];
    try {
      putText(InetAddress.getLocalHost().getHostName(), buff, 2);
    } catch (java.net.UnknownHostException ex) {
      // the host name stays empty
    }
    putText(System.getProperty("os.name"), buff, 66);
    putText(System.getProperty("os.version"), buff, 130);
    // Byte.parseByte throws NumberFormatException for a setting that is not a number in -128..127.
    buff[194] = Byte.parseByte(VivaldiFramework.getSetting("systemType", "0"));
    pluginDataInfo.setBuffer(buff);
    return true;
  }

  public void shutdown() {
  }
}
