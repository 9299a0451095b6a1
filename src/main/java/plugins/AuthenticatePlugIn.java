/*
 * Handles plugin requests whose type is a 2-byte value at the start of the buffer: native user
 * authentication, pass-key issue and pass-key check. Each handler reads fields at fixed offsets in
 * the PluginDataInfo buffer and replaces the buffer with its reply. Issued keys live in a static
 * table shared by every instance, which maps each key to its creation time. Validation removes the
 * key, so a key can pass at most once. The native library loads with the class, so a missing
 * library fails before init runs.
 */
package plugins;

import Framework.FrameworkInterface;
import Framework.PluginManagers.PluginDataInfo;
import Framework.PluginManagers.PluginInfo;
import Framework.PluginManagers.PluginInterface;

import Services.NetworkToJavaConverter;
import Services.StringEncoder;

import java.io.BufferedReader;
import java.io.FileReader;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Hashtable;

/** 
 * Plugin to authenticate a user through the native Authenticate library and to generate
 * and validate pass keys.
 */
public class AuthenticatePlugIn implements PluginInterface {
  
  
  private final static int majorGroup = 0 ; 
  private final static int minorGroup = 1 ; 
  private final static String version = "1.01";
  private static String description = "Authenticate Plugin version: " + version ;
  private final static String authenticatelibName = "Authenticate";
  private PluginInfo pluginInfo = new PluginInfo();
  private FrameworkInterface framework = null;
  private static Hashtable hash = new Hashtable();
  private static final SecureRandom random = new SecureRandom();
  public static final long PASS_KEY_TIMEOUT = 300000L; // 5 mins in millisecs
  public static final int FAILURE_PASSKEY_EXPIRED = 2;
  
  static {
    System.loadLibrary(authenticatelibName);
  }
  
  private static final String EXT_LAUNCH_FILE = "paosjhqahd.ashqk";
  private static final String SIGNATURE_ENCRYPTION_PASSWORD = "mso5fjq";
  
  public AuthenticatePlugIn() {
  }

  public boolean init(String pluginwwn, FrameworkInterface frameworkInterface){
    pluginInfo.setMajorGroup(majorGroup) ; 
    pluginInfo.setMinorGroup(minorGroup); 
    pluginInfo.setVersion(version);
    pluginInfo.setWWN(pluginwwn);
    pluginInfo.setDescription(description + "  Native library: " + getNativeVersion());
    framework = frameworkInterface ; 
    return true;
  }
  
  public PluginInfo getPluginInfo(){
    return pluginInfo;
  }
  
  public native boolean processNativeCommand(byte[] pluginDataInfo);

  public native boolean isUnicodeSupported();
  
  /**
   * Returns the version of the native library Authenticate loaded
   * @return version of the native library Authenticate loaded
   */
  private native String getNativeVersion();
  
  private boolean authenticateUser(PluginDataInfo pluginDataInfo) {
    
    // Buffer: 2-byte request type, 256-byte user name and 256-byte password (UTF-16LE)
    try {
      
      byte buff[] = pluginDataInfo.getBuffer();
      
      boolean unicodeSupport = false;
      try {
        // If the native method is absent, the UnsatisfiedLinkError is swallowed and unicodeSupport
        // stays false, so the conversion path runs.
        unicodeSupport = isUnicodeSupported();
      }
      catch(UnsatisfiedLinkError err) {
       // Ignore this error ...
      }

      if(!unicodeSupport){
        // Convert user name and password to the platform's default encoding
        byte [] unamebuff = new String(buff, 2, 256, "UTF-16LE").getBytes();
        byte [] pwdbuff = new String(buff, 258, 256, "UTF-16LE").getBytes();
        // Zeroing from offset 2 wipes both UTF-16 fields before the copies, so each converted
        // value ends up zero-padded in its 256-byte slot, while the request type at offsets 0 and
        // 1 is kept. An exception from a short or overlong buffer lands in the catch below and
        // yields false.
        Arrays.fill(buff, 2, buff.length, (byte)0); 
        System.arraycopy(unamebuff, 0, buff, 2, unamebuff.length);
        System.arraycopy(pwdbuff, 0, buff, 258, pwdbuff.length);
        pluginDataInfo.setBuffer(buff);
      }

      // The native side receives the converted buffer when conversion ran, or the original
      // UTF-16LE buffer otherwise.
      return processNativeCommand(pluginDataInfo.getBuffer());
    }
    catch(Exception ex) {
      ex.printStackTrace();
      return false;
    }
  }
    
  private boolean isSignatureTrusted(String signature){
    // Only the first line of the file, resolved against the working directory, is decrypted and
    // compared. A missing file, a null line or a decrypt failure ends in the catch and returns
    // false.
    try(BufferedReader in = new BufferedReader(new FileReader(EXT_LAUNCH_FILE))){
      String encryptedSignature = in.readLine();
      StringEncoder encoder = new StringEncoder(SIGNATURE_ENCRYPTION_PASSWORD);
      String sigInFile = encoder.decrypt(encryptedSignature);
      return sigInFile.equals(signature); 
    }
    catch(Exception ex){
      ex.printStackTrace();
      return false;
    }
  }
  
  private boolean generatePassKey(PluginDataInfo pluginDataInfo){

    // Buffer: 4-byte request header, 4-byte signature length, signature

    byte [] inputBuff = pluginDataInfo.getBuffer();
    int signatureLen = NetworkToJavaConverter.byteArrayToInt(inputBuff,4);
    String signature = new String(inputBuff,8,signatureLen);
    
    // Check if the signature is one that is trusted, if not then return failure 
    if(!isSignatureTrusted(signature)){
      // The reply becomes a 4-byte status of 1 and carries no key.
      byte []ret = new byte[4];
      NetworkToJavaConverter.intToByteArray(1, ret);
      pluginDataInfo.setBuffer(ret);
      return false;
    }
    
    String key = "";
    boolean keyGenerated = false;
    
    do{
      // 130 random bits in base 32 give at most 26 characters (130 / 5). The loop retries only
      // when the key is already in the table.
      key = new BigInteger(130, random).toString(32);
      if(!hash.containsKey(key)) keyGenerated = true;
    }
    while (keyGenerated == false);
    
    Long timeStamp = new Long(System.currentTimeMillis());
    
    // The reply is a 4-byte length followed by the key. Base-32 digits are 0-9 and a-v, one byte
    // each in an ASCII-compatible default charset, so key.length() matches the byte count.
    byte buff[] = new byte[4 + key.length()];
    NetworkToJavaConverter.intToByteArray(key.length(), buff);
    System.arraycopy(key.getBytes(), 0, buff, 4, key.length());
    
    hash.put(key, timeStamp);
    pluginDataInfo.setBuffer(buff);
    
    return true;
  }
  
  private boolean validatePassKey(PluginDataInfo pluginDataInfo){
  
    long curTime = System.currentTimeMillis();

    // Buffer: 4-byte request header, 4-byte key length, key

    byte [] inputBuff = pluginDataInfo.getBuffer();
    int keyLen = NetworkToJavaConverter.byteArrayToInt(inputBuff,4);
    String key = new String(inputBuff,8,keyLen);
    
    // Removing the key before any time check means a key is used up even when the check finds it
    // expired.
    Long creationTime = (Long)hash.remove(key);
    byte [] ret = new byte[4];

    // Status 1 means unknown or already used and 2 means expired. A valid key leaves the reply at
    // four zero bytes. Both outcomes return true. With the strict comparison, a key checked
    // exactly 300000 ms after issue still passes.
    if(creationTime == null) {
      NetworkToJavaConverter.intToByteArray(1, ret);
    } else if(curTime - creationTime.longValue() > PASS_KEY_TIMEOUT){
      NetworkToJavaConverter.intToByteArray(FAILURE_PASSKEY_EXPIRED, ret);
    }
    
    pluginDataInfo.setBuffer(ret);
    return true;
  }

  public boolean processCommand(PluginDataInfo pluginDataInfo){
    
    // Only the first two bytes select the handler. Both pass-key handlers still treat bytes 0 to 3
    // as the header and read their length at offset 4.
    short reqType = NetworkToJavaConverter.byteArrayToShort(pluginDataInfo.getBuffer(), 0);
    
    switch(reqType){
      case 1:
        return authenticateUser(pluginDataInfo);
      case 2:
        return generatePassKey(pluginDataInfo);
      case 3:
        return validatePassKey(pluginDataInfo);
      default:
        return false;
    }
    
  }  

  
  public void shutdown() {
  }
}
