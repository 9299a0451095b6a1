package plugins;

import Framework.FrameworkInterface;
import Framework.PluginManagers.PluginDataInfo;
import Framework.PluginManagers.PluginInfo;
import Framework.PluginManagers.PluginInterface;

import Services.CommonConstants;
import Services.LogXMLParser;
import Services.NetworkToJavaConverter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.MissingResourceException;

/**
 * Logging service. Each log entry is stored as one XML line in the log file.
 * 
 * Log operations 1. Log additions 2. Log in xml file format as string
 * (startlinenumber, maxentries) 3. Add log listener 4. Clear Log
 * 5. Remote Log Additions 6. Remove listener
 */
public class LogService implements PluginInterface, CommonConstants {

  private final static int majorGroup = 0; 
  private final static int minorGroup = 3; 
  private final static String version = "1.03";
  private final static String description = "Log Service Plugin version: " + version; 
  private PluginInfo pluginInfo = new PluginInfo();
  private FrameworkInterface framework = null;
  
  private final static String LOG_FILE_NAME = "aaskfdjvuosd.dhdkhsc";
  private static String qualified_log_file_name;

  /**
   * Must match the number of lines in the file: init counts them, addNewLog adds one per entry,
   * clearLog resets to 0. getLogFileAsString relies on it to decide how many lines to skip.
   */
  private int lineCountInLogFile = 0;
  
  //** ARRAYLIST format listener structure ** [ port, wwn, language, country ]
  private ArrayList logListeners = new ArrayList();

  public LogService() {
  }

  public boolean init(String pluginwwn, FrameworkInterface frameworkInterface){
    pluginInfo.setMajorGroup(majorGroup) ; 
    pluginInfo.setMinorGroup(minorGroup); 
    pluginInfo.setVersion(version);
    pluginInfo.setWWN(pluginwwn);
    pluginInfo.setDescription(description);
    framework = frameworkInterface ; 
    // Static, so it is reassigned on every init.
    qualified_log_file_name = System.getProperty("user.dir") + File.separator + LOG_FILE_NAME;
    return logLineCount();
  }
  
  public PluginInfo getPluginInfo(){
    return pluginInfo;
  }

  /**
   * new Listener for a log event
   * 
   * @param pluginDataInfo
   * @return boolean
   */
  private synchronized boolean addNewListner(PluginDataInfo pluginDataInfo) {
    
    //** Buffer: 4-byte command, 4-byte port-id, 2-byte language, 2-byte country **
    
    ArrayList list;

    // 1. Get port-id from buffer
    int regId = NetworkToJavaConverter.byteArrayToInt(pluginDataInfo.getBuffer(),4);
    // Element order [port, wwn, language, country] is read by index 0 to 3 in addNewLog.
    list = new ArrayList();
    list.add(new Integer(regId));
    
    // 2. Get application server's wwn
    list.add(pluginDataInfo.getSenderWWN());
    
    //Remove duplicate entry
    for(int i=logListeners.size()-1; i>=0; i--) {
      ArrayList tempListener = (ArrayList)logListeners.get(i);
      if(  ( (String)tempListener.get(1) ).equals(pluginDataInfo.getSenderWWN()) ) {
        logListeners.remove(i);
      }
    }
    
    byte [] dataBuff = pluginDataInfo.getBuffer();
    byte [] langId = new byte [2];
    System.arraycopy(dataBuff, 8, langId, 0, 2);
    String langHint = new String(langId);
    list.add(langHint);
    
    String countryCode = new String(dataBuff,10,2);
    list.add(countryCode);
    
    logListeners.add(list);

    // 3. Create output buffer and set it in the PluginDataInfo instance, return true
    byte []  buff = new byte[4];
    NetworkToJavaConverter.intToByteArray(0, buff);
    pluginDataInfo.setBuffer(buff);
      
    return true;
  }

  /**
   * Appends line to log file if file doesn't exist it will create and insert
   * line
   * 
   * @param pluginDataInfo
   *          buffer holding a 4-byte command followed by the entire xml log entry
   */
  private synchronized boolean addNewLog(PluginDataInfo pluginDataInfo) {

    // 1.Extract log string counterpart from buffer
    byte [] inDataBuff = pluginDataInfo.getBuffer();
    String strToWrite = new String (inDataBuff,4,inDataBuff.length-4);//startindex, length
    
    byte[] output = new byte[4];
    
    // 2.eliminate carriage return and line feed characters
    byte [] temp = strToWrite.getBytes();
    int mark = 0, cnt = 0;
    
    // Compacts in place, dropping CR and LF so each entry stays on one line and the line counter
    // stays correct, e.g. "a\r\nb" becomes "ab".
    while (mark < temp.length && cnt < temp.length) {
      if (temp[mark] != '\n' && temp[mark] != '\r') 
        temp[cnt ++] = temp[mark ++];
      else mark++;
    }
    strToWrite = new String(temp, 0, cnt);
    
    // 3. Log string to log database file 
    try {
      
      PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(qualified_log_file_name, true)));
      out.println(strToWrite);
      lineCountInLogFile++; 
      out.close();
       
      // 4. Report success of Log, return true
      NetworkToJavaConverter.intToByteArray(0, output);
      pluginDataInfo.setBuffer(output);

      // An explicit iterator lets it.remove() drop unreachable listeners during the loop.
      Iterator it = logListeners.iterator();

      // 5. Broadcast string formatted log entry to currently listening
      // listeners
      while (it.hasNext()) {
        
        ArrayList internalList = (ArrayList) it.next();

        // 6. Parse the log entry
        LogXMLParser xmlParser = new LogXMLParser(strToWrite); 
        
        // 7. Dealing with the localizations
        Localization loc = new Localization((String)internalList.get(2), (String)internalList.get(3));

        xmlParser.setTagValue("languageCode", loc.getLanguage());
        // A missing id or message skips only this listener's copy. The entry is already written.
        try { xmlParser.setTagValue("localizedMessage", loc.getLocalizedString(xmlParser.getTagValue("id").trim(), xmlParser.getParams())); }
        catch(NullPointerException nullEx) { continue; }
        catch(MissingResourceException mrex) { continue; }
        
        // 8. Get the string, remove the amps, create the raw data to send
        String outXML = xmlParser.getXML();
        // Skips every "amp;" sequence, e.g. "a &amp; b" becomes "a & b".
        String unescapedXML = "";
        for(int i=0;i<outXML.length();i++) {
          if(outXML.substring(i).startsWith("amp;")) {
            i+=3;
          }
          else {
            unescapedXML+=outXML.charAt(i);
          }
        }
        
        byte [] logData = unescapedXML.getBytes();

        // 9. Create output buffer
        //*** int portid, int data length, byte [] data *** SEND IN THIS FORMAT
        
        byte [] outData = new byte[logData.length + 8];
        
        int bufIndex = 0;
        // Frame is port id, data length, then data: 8 header bytes, so a 100-byte entry gives 108.
        NetworkToJavaConverter.intToByteArray(((Integer)internalList.get(0)).intValue(),outData);
        bufIndex += 4;
        
        NetworkToJavaConverter.intToByteArray(logData.length,outData,bufIndex);
        bufIndex += 4;
        
        System.arraycopy(logData, 0, outData, bufIndex, logData.length);
        
        PluginDataInfo outPluginDataInfo = new PluginDataInfo();
        outPluginDataInfo.setBuffer(outData);
        outPluginDataInfo.setReceiverWWN( (String)internalList.get(1) );
        outPluginDataInfo.setSenderWWN(pluginInfo.getWWN());
        
        //10. Send the entry; if the listener is unreachable,
        //remove listener from listener list   
        if(!framework.ProcessCommand(DELIVER_TO_CLIENT, outPluginDataInfo))
          it.remove();
      }
    } 
    catch (IOException ex) {
      // Status 1 reports the write failure, yet the method still returns true.
      NetworkToJavaConverter.intToByteArray(1, output);
      pluginDataInfo.setBuffer(output);
    } 
    return true;
  }
  
  /**
   * Returns at most maxEvents localized log entries, newest first, ending
   * startIndex lines before the end of the log file
   * 
   * @param pluginDataInfo
   *          buffer holding command, start index, maximum entries, language and country
   * @return boolean
   */
  private synchronized boolean getLogFileAsString(PluginDataInfo pluginDataInfo) {
    
    // 1. Getting the toplinenumber and maximum number of entries
    byte [] inputBuff = pluginDataInfo.getBuffer();
    int startIndex = NetworkToJavaConverter.byteArrayToInt(inputBuff,4);
    int maxEvents = NetworkToJavaConverter.byteArrayToInt(inputBuff,8);
    byte [] langId = new byte [2];
    System.arraycopy(inputBuff, 12, langId, 0, 2);
    String langHint = new String(langId);
    String country = new String(inputBuff,14,2);
    Localization loc = new Localization (langHint, country);
    
    // 2. Collect the log entries, newest first
    ArrayList strArray = new ArrayList();    

    BufferedReader in=null;

    int numLinesAdded = 0;
    try {
      in = new BufferedReader(new FileReader (qualified_log_file_name));

      String temp = null;
      // skipping linesInFile-(startIndex + maxEvents) lines
      int countLines;
      
      for(countLines=0; countLines < lineCountInLogFile-(startIndex + maxEvents); countLines++) 
        in.readLine();
        
      for( ; countLines < lineCountInLogFile - startIndex; countLines++) {
        try {
          LogXMLParser xmlParser = new LogXMLParser(in.readLine());  
  
          xmlParser.setTagValue("languageCode", loc.getLanguage());
          try { xmlParser.setTagValue("localizedMessage", loc.getLocalizedString(xmlParser.getTagValue("id").trim(), xmlParser.getParams())); }
          catch(NullPointerException nullEx) { continue; }
          String outXML = xmlParser.getXML();
          String unescapedXML = "";
          for(int i=0; i<outXML.length(); i++) {
            if(outXML.substring(i).startsWith("amp;"))
              i+=3;
            else 
              unescapedXML+=outXML.charAt(i);
          }
          // Inserting at index 0 reverses file order, so the newest entry comes first.
          strArray.add(0, unescapedXML);
          numLinesAdded++;
        }catch(MissingResourceException mrex) {
          //Ignore log entry ...
        }
      }

    } catch (Exception ex) {
    } finally {
      if (in != null) {
        try { in.close(); } catch(IOException ex1) {}
      }
    }
    
    // 4. Create output buffer and return true
    byte [] outputBuff = null;
    
    // Send : ( int status, int TotalBuff Length, int number of Strings to send, [ int stringLength, byte[] string... ] )
    int bufSize = 12;
    if(numLinesAdded!=0) {
      bufSize+=(strArray.size()*4);
      for(int i=0; i<strArray.size(); i++)
        bufSize+=((String) strArray.get(i)).getBytes().length;
        
      outputBuff = new byte [bufSize];
      int byteIndex=0;
        
      NetworkToJavaConverter.intToByteArray(0, outputBuff, byteIndex);
      byteIndex+=4;
      
      NetworkToJavaConverter.intToByteArray(bufSize, outputBuff, byteIndex);
      byteIndex+=4;
      
      NetworkToJavaConverter.intToByteArray(((strArray.size()>=maxEvents)? maxEvents : strArray.size()), outputBuff, byteIndex);
      byteIndex+=4;

      for(int i=0; i<strArray.size() && i<maxEvents; i++) {
        byte [] strLog = ((String)strArray.get(i)).getBytes();
        NetworkToJavaConverter.intToByteArray(strLog.length, outputBuff, byteIndex);
        byteIndex+=4;
        System.arraycopy(strLog, 0, outputBuff, byteIndex, strLog.length);
        byteIndex+=strLog.length;
      }
    }
    else {
      // Empty reply: status 0, size 12, count 0.
      outputBuff = new byte [bufSize];
      int byteIndex=0;
      NetworkToJavaConverter.intToByteArray(0, outputBuff, byteIndex);
      byteIndex+=4;
      NetworkToJavaConverter.intToByteArray(bufSize, outputBuff, byteIndex);
      byteIndex+=4;
      NetworkToJavaConverter.intToByteArray(0, outputBuff, byteIndex);
    }
    
    pluginDataInfo.setBuffer(outputBuff);
    
    return true;
  }

  /**
   * Process plugin commands 
   * 
   */
  public boolean processCommand(PluginDataInfo pluginDataInfo){
    int cmd = NetworkToJavaConverter.byteArrayToInt(pluginDataInfo.getBuffer());
    switch(cmd){
      case 1:
        return addNewLog(pluginDataInfo);
      case 2:
        return getLogFileAsString(pluginDataInfo);
      case 3:
        return addNewListner(pluginDataInfo);
      case 4:
        boolean cleared = clearLog();
        // Writes the status over the first four bytes of the request buffer, replacing the
        // command.
        NetworkToJavaConverter.intToByteArray(cleared ? 0 : 1, pluginDataInfo.getBuffer());
        return cleared;
      case 5:
        return addNewRemoteLog(pluginDataInfo);
      case 6:
        return removeListener(pluginDataInfo); 
      default:
        return false;
    }
  }

  /**
   * Adds a remote computer's log
   * 
   * @param pluginDataInfo
   *          buffer holding a 4-byte command followed by the xml log entry
   * @return false if the entry could not be processed
   */
  private synchronized boolean addNewRemoteLog(PluginDataInfo pluginDataInfo) {
    
    byte [] inDataBuff = pluginDataInfo.getBuffer();
    // Remote entries are stamped with the local receive time, replacing any date fields they
    // carry.
    String strReceived = new String(inDataBuff,4,inDataBuff.length-4);
    try {
      LogXMLParser lxmlParser = new LogXMLParser(strReceived);
    
      Calendar cal = new GregorianCalendar();
      NumberFormat formatter = new DecimalFormat("00");
      lxmlParser.setTagValue("dd", formatter.format(cal.get(Calendar.DAY_OF_MONTH)));
      // Calendar.MONTH is zero-based, so +1 gives 01 to 12.
      lxmlParser.setTagValue("month", formatter.format(cal.get(Calendar.MONTH)+1));
      lxmlParser.setTagValue("yyyy", Integer.toString(cal.get(Calendar.YEAR)));
      lxmlParser.setTagValue("hh", formatter.format(cal.get(Calendar.HOUR_OF_DAY)));
      lxmlParser.setTagValue("mm", formatter.format(cal.get(Calendar.MINUTE)));
      lxmlParser.setTagValue("ss", formatter.format(cal.get(Calendar.SECOND)));
    
      String strToSend = lxmlParser.getXML();
    
      // Keep the 4-byte command header and append the timestamped entry
    
      byte [] toSend = strToSend.getBytes();
      byte [] outbuff = new byte[4 + toSend.length];
      // Keeps the original 4-byte command so addNewLog skips the same header.
      System.arraycopy(inDataBuff, 0, outbuff, 0, 4);
      System.arraycopy(toSend, 0, outbuff, 4, toSend.length);
    
      pluginDataInfo.setBuffer(outbuff);
    
      // The caller already holds this object's lock; synchronized is reentrant, so addNewLog can
      // enter.
      return addNewLog(pluginDataInfo);
    }catch(Exception ex) {
      return false;
    }
  }

  /**
   * Clear the log
   * @return false if the log file could not be cleared
   */
  private synchronized boolean clearLog() {
    File file = new File (qualified_log_file_name);
    try {
      if (file.exists()) {
        // Opening without append truncates the file. A missing file is left alone and the counter
        // is unchanged.
        FileWriter out = new FileWriter(file);
        out.write("");
        out.close();
        lineCountInLogFile=0;
      }
    } catch(Exception ex) {
      ex.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Plugin shutdown
   */
  public void shutdown() {
  }

  /**
   * Gets the number of lines in the log file
   * 
   * @return false if the log file could not be read
   */
  private synchronized boolean logLineCount() {

    BufferedReader in=null;
    try {
      in = new BufferedReader(new FileReader(qualified_log_file_name));

      lineCountInLogFile = 0;
      while (in.readLine() != null) lineCountInLogFile++;
      in.close();
    } catch (FileNotFoundException ex) {
      // A missing file counts as an empty log, and init still succeeds.
      return true;
    }catch (IOException excptn) { return false; }
    
    return true;
  }

  /**
   * Remove listener on request from a client on remote computer
   * 
   * @param pluginDataInfo
   *          request whose sender wwn identifies the listener
   * @return boolean
   */
  private synchronized boolean removeListener(PluginDataInfo pluginDataInfo) {
    for(int i=logListeners.size()-1; i>=0; i--) {
      ArrayList tempListener = (ArrayList)logListeners.get(i);
      if(  ( (String)tempListener.get(1) ).equals(pluginDataInfo.getSenderWWN()) ) {
        logListeners.remove(i);
        // Stopping at the first match is enough because addNewListner keeps at most one entry per
        // wwn.
        break;
      }
    }
    byte []  buff = new byte[4];
    NetworkToJavaConverter.intToByteArray(0, buff);
    pluginDataInfo.setBuffer(buff);
    return true;
  }
}
