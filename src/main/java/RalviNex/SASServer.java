/*
 * Models one remote server reached through the client connection that its RalviNex parent holds,
 * sending 60-byte request headers (command or request type at offset 0, client WWN at 4, receiver
 * WWN at 28, payload length at 56) plus a payload through the parent's network manager. The
 * constructor calls refresh, which loads the plug-in list and server information; pluginList must
 * be filled before any plug-in lookup, and those lookups find each plug-in by its major and minor
 * group numbers. login or validatePassKey authenticates through one plug-in, asks the framework to
 * accept the access mode, marks the server logged in and builds SASAdapter objects from the
 * StoreLib plug-ins, which rescan and logout later discard. The log methods talk to the logger
 * plug-in, registered AEN handlers are offered each event packet in turn, and observers hear of
 * connection loss or an unknown receiver through notifyMethod.
 */
package RalviNex;

import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKObjectNotPresentException;
import KernelExceptions.VKOperationFailedException;

import KernelServices.NotifyObject;

import RalviNex.LibraryAPI.StoreLib.SL_PARTITION_INFO_T;
import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;

import Services.LogXMLParser;
import Services.NetworkDataPacket;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

/**
 * Extends Observable so that notifyMethod can push NotifyObject events to whoever observes this
 * server; the ISASObject navigation members next and previous return null here.
 */
public class SASServer extends Observable implements ISASObject
{

    // Authentication
    public static final byte AUTHENTICATION_FAILURE = 0,
                             BUILTIN_ADMINISTRATOR = 1,
                             BUILTIN_USER = 2,
                             USER_NO_GROUP = 3;

	
    // Access Mode
    public static final byte     FULL_ACCESS                        = 0x00,
                                VIEW_ONLY_ACCESS                   = 0x01;

    public static final byte EXTERNAL_LUNCH_AUTHENTICATION_FAILURE = 0x01;

    /**
     * Fields are set before refresh because refresh reads parent() and getSvrWWN() to build its
     * header; if refresh throws, no object is returned, so a constructed server always has a
     * pluginList from a successful plug-in list request.
     */
    public SASServer(short ID,String wwn,RalviNex sKernel) throws VKNotRespondingException,VKOperationFailedException
    {
        this.svrWWN = wwn;
        this.ralviNex = sKernel;
        this.ID = ID;
        this.refresh();
    }


    /* Logged in status of the Server */
    public boolean isLoggedin()
    {
        return this.bLogin;
    }

    /**
     * Encodes both strings as UTF-16LE, so each character takes two bytes and a 10-character name
     * becomes 20 bytes; authenticateUser copies each into a 256-byte slot, so longer encodings
     * make System.arraycopy throw.
     */
    public void login(String username,String password,byte accessMode)
                        throws IOException,VKOperationFailedException
    {
        accMode = accessMode;
        this.login(username.getBytes("UTF-16LE"),password.getBytes("UTF-16LE"),accessMode);
    }


    public void login(byte[] username,byte[] password,byte accessMode)
                        throws IOException,VKOperationFailedException
    {
        // Starts as AUTHENTICATION_FAILURE so the switch sees that value unless authenticateUser
        // returns another.
        short val = SASServer.AUTHENTICATION_FAILURE;
        // usrName and accMode are stored before authentication, so they keep the values of this
        // attempt even when it fails.
        this.usrName = username;
        this.accMode = accessMode;
        try{
            val = this.authenticateUser(username,password);
            switch(val)
            {
            case AUTHENTICATION_FAILURE:
                throw new VKOperationFailedException(4122);

            case BUILTIN_ADMINISTRATOR:
                break;
            case BUILTIN_USER:// fall through
            // Both restricted results may log in view-only; full access for them is allowed only
            // when isSimulationMode reports the StoreLib plug-in in simulation mode, otherwise the
            // 4096 failure carries the result value. A result outside 0 to 3 matches no case and
            // login continues.
            case USER_NO_GROUP:
                if (SASServer.FULL_ACCESS == this.accMode && false == isSimulationMode())
                    throw new VKOperationFailedException(4096,val);
                else
                    break;
            }
        }catch(VKObjectNotPresentException ex){
        }

        // Protocol errors from this request are only printed, but a VKOperationFailedException
        // (send failure or nonzero status) propagates and stops login before bLogin is set.
        try{
            requestFrameworkToValidateFullAccess(this.accMode);
        }catch(VivaldiFrameworkProtocolErrorException ex){
              ex.printStackTrace();
        }
        ((RalviNex)parent()).updateSasServerArrayListFromCache();
        // The flag is set before createAdapters, so if adapter creation throws IOException the
        // server stays logged in with whatever adapters were already added.
        bLogin = true;
        createAdapters();
    }

    /**
     * Sends command 261 (FULL_ACCESS) or 266 with a 4-byte payload holding int 0 and reads the
     * reply status from its first int; any exception while sending becomes
     * VKOperationFailedException(4096). It returns true whenever it returns normally.
     */
    private boolean requestFrameworkToValidateFullAccess(byte accessMode) 
        throws VivaldiFrameworkProtocolErrorException,VKOperationFailedException
    {
        byte header[] = new byte[60];
        if (SASServer.FULL_ACCESS == accessMode)
            NetworkToJavaConverter.intToByteArray(261,header,0);
        else
            NetworkToJavaConverter.intToByteArray(266,header,0);
        System.arraycopy(NetworkPacket.convertWWNStringToByteArray(((RalviNex)this.parent()).getClientInfo().getWWN()),0,header,4,NetworkPacket.WWN_LENGTH);
        System.arraycopy(NetworkPacket.convertWWNStringToByteArray(this.getSvrWWN()),0,header,28,NetworkPacket.WWN_LENGTH);
        NetworkToJavaConverter.intToByteArray(4,header,56);
        byte[] databuff = new byte[4]; // 4 for buff Size
        NetworkToJavaConverter.intToByteArray(0,databuff,0);
        NetworkDataPacket nwDataPack = new NetworkDataPacket(databuff);
        try
        {
            ((RalviNex)this.parent()).getNetworkManager().getClientConnectionInstance().
                                                             processCommand(header,nwDataPack);
        }
        catch(Exception e)
        {
            throw new VKOperationFailedException(4096);
        }
        databuff =  nwDataPack.getDataBuffer();
        int status = NetworkToJavaConverter.byteArrayToInt(databuff,0);
        if(0 != status)
        {
            // On a nonzero status the reply carries a WWN at data offset 4, which is put into the
            // 4101 exception.
            String wwn = NetworkPacket.convertByteArrayToWWNString(databuff,4);
            throw new VKOperationFailedException(4101,wwn);
        }
        return true;
    }

    /**
     * Adapters and AEN handlers are released only when logged in, but the flag is cleared either
     * way, so calling logout twice is harmless.
     */
    public void logout() throws IOException,VKOperationFailedException,VKNotRespondingException
    {
        if(this.isLoggedin()) {
           cleanUpMemory();
           this.clientListForAEN.clear();
        }
         bLogin = false;
    }

    public short getID()
    {
        return ID;
    }

    public short getSeqNum()
    {
        return 0;
    }

    public ISASObject next()
    {
        return null;
    }

    public ISASObject previous()
    {
        return null;
    }

    public ISASObject parent()
    {
        return this.ralviNex;
    }

    /**
     * Sends command 259 with an empty payload; the reply holds a plug-in count followed by
     * fixed-size PluginInfo records. IOException or protocol errors on this first request become
     * VKNotRespondingException(4) and leave pluginList and sasSvrInfo as they were.
     */
    public boolean refresh() throws VKNotRespondingException
    {
        byte header[] = new byte[60];
        NetworkToJavaConverter.intToByteArray(259, header, 0);

        System.arraycopy(NetworkPacket.convertWWNStringToByteArray(((RalviNex)this.parent()).getClientInfo().getWWN()),
                         0, header, 4, NetworkPacket.WWN_LENGTH);
        System.arraycopy(NetworkPacket.convertWWNStringToByteArray(getSvrWWN()), 0,
                         header, 28, NetworkPacket.WWN_LENGTH);
        NetworkToJavaConverter.intToByteArray(0, header, 56);
        // Send header Packet only;
        NetworkDataPacket nwDataPack = new NetworkDataPacket();

        try
        {
            ((RalviNex)this.parent()).getNetworkManager().getClientConnectionInstance().
                                                             processCommand(header, nwDataPack);
            // The count sizes the array; records then start at offset 4, after the count, so with
            // 3 plug-ins they sit at 4, 4 + PLUGIN_INFO_LENGTH and 4 + 2 * PLUGIN_INFO_LENGTH.
            pluginList = new PluginInfo[NetworkToJavaConverter.byteArrayToInt(nwDataPack.getDataBuffer())];

            for (int pluginCount = 0; pluginCount < pluginList.length; pluginCount++) {
                pluginList[pluginCount] = new PluginInfo(nwDataPack.getDataBuffer(),
                                                         4 +
                                                         (pluginCount *
                 PluginInfo.PLUGIN_INFO_LENGTH));
            }

            // System-information request: a 222-byte buffer whose first short is 1, sent with
            // request type 2.
            byte buff[] = new byte[222];
            short val = 1;
            NetworkToJavaConverter.shortTobyteArray((short) 1, buff, 0);
            NetworkDataPacket nwpack = new NetworkDataPacket(buff);
            String wwn = null;
            try
            {
                // If no plug-in has groups 0 and 4, wwn stays null and whatever the following send
                // throws is swallowed too.
                wwn = getSystemInfoPluginWWN();
            }catch(VKOperationFailedException ex){}
           try {
                processCommand(wwn, nwpack,2);
                val = NetworkToJavaConverter.byteArrayToShort(nwpack.
                        getDataBuffer(), 0);
            } catch (Exception ex) {} // Prevent from error
            // Built from whatever buffer nwpack holds at this point, even when the
            // system-information request failed, and replaces the previous info on every refresh.
            sasSvrInfo = new SASServerInfo(this.getSvrWWN(), nwpack.getDataBuffer());
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new VKNotRespondingException(4);
        }
        catch (VivaldiFrameworkProtocolErrorException e)
        {
            e.printStackTrace();
            throw new VKNotRespondingException(4);
        }
    }

    public long getSize()
    {
        return 0;
    }

    public short getState()
    {
        return 0;
    }

    public boolean isOperationAllowed(byte oper)throws
            IllegalArgumentException
    {
        return false;
    }

    /**
     * setChanged must come first: Observable.notifyObservers does nothing unless the object is
     * marked changed.
     */
    public void notifyMethod(Object notifyObject)
    {
        this.setChanged();
        this.notifyObservers(notifyObject);
    }

    public String getSvrWWN()
    {
        return svrWWN;
    }

    public byte[] getUsrName()
    {
        return this.usrName;
    }

    public byte getAccMode()
    {
        return this.accMode;
    }

    /**
     * Copies the current list into an array in list order; the list itself is replaced on each
     * adapter rebuild, so the array is a snapshot.
     */
    public SASAdapter[] getAdapterList()
    {

        SASAdapter[] sasAdapterList = new SASAdapter[this.sasAdapterArrayList.
                                                     size()];

        int adpCnt = 0;
        Iterator it = this.sasAdapterArrayList.iterator();
        while (it.hasNext())
        {
            sasAdapterList[adpCnt++] = (SASAdapter)it.next();
        }
        return sasAdapterList;
    }
    
    /**
     * Returns a new list holding the same adapter objects, so callers that add or remove entries
     * do not touch the server's own list.
     */
    public ArrayList getAdapterArrayList()
    {

        ArrayList sasAdapterList = new ArrayList();

        Iterator it = this.sasAdapterArrayList.iterator();
        while (it.hasNext())
        {
            sasAdapterList.add(it.next());
        }
        return sasAdapterList;
    }

    /**
     * Always throws VKInvalidOperationException(14): requests from this class need a receiver WWN,
     * given through the overloads below.
     */
    public int processCommand(NetworkDataPacket nwDataPack) throws IOException,VivaldiFrameworkProtocolErrorException,
        VKInvalidOperationException
    {
        throw new VKInvalidOperationException(14);
    }

	/**
	 * Once instanceValid is false this returns 1 without sending anything. The payload length in
	 * the header is taken from the packet's buffer at call time, and the return value is whatever
	 * the client connection returns.
	 */
	public int processCommand(String receiverWWN,NetworkDataPacket nwDataPack,int reqType) throws IOException,VivaldiFrameworkProtocolErrorException,
        VKInvalidOperationException
    {
        if(!instanceValid)
            return 1;
        byte header[] = new byte[60];
        NetworkToJavaConverter.intToByteArray(reqType,header,0);
        System.arraycopy(NetworkPacket.convertWWNStringToByteArray(((RalviNex)this.parent()).getClientInfo().getWWN()),0,header,4,NetworkPacket.WWN_LENGTH);
        System.arraycopy(NetworkPacket.convertWWNStringToByteArray(receiverWWN),0,header,28,NetworkPacket.WWN_LENGTH);
        NetworkToJavaConverter.intToByteArray(nwDataPack.getDataBuffer().length,header,56);
        try {
          return ((RalviNex)this.parent()).getNetworkManager().getClientConnectionInstance().processCommand(header,nwDataPack);
        }
        catch(IOException ex){
            // The first IOException marks the instance invalid and sends NotifyObject(4099) to
            // observers before rethrowing; nothing in this class sets instanceValid back to true,
            // so every later call here returns 1.
            instanceValid = false;
            this.notifyMethod(new NotifyObject(4099,null));
            throw ex;
        }
    }

	/**
	 * Uses request type 6. An UNKNOWN_RECEIVER protocol error is turned into a NotifyObject(4098)
	 * for observers and the method returns 0, so callers cannot tell it from a normal 0 reply;
	 * other protocol errors are rethrown.
	 */
	public int processCommand(String receiverWWN,NetworkDataPacket nwDataPack) throws IOException,VivaldiFrameworkProtocolErrorException,
        VKInvalidOperationException
    {
        int ret = 0;
        try{
		   ret = processCommand(receiverWWN,nwDataPack,6);
           
        }catch(VivaldiFrameworkProtocolErrorException ex){
			if(ex.getErrorCode() == VivaldiFrameworkProtocolErrorException.UNKNOWN_RECEIVER)
               this.notifyMethod(new NotifyObject(4098,null));
            else
               throw ex; 
        }
        return ret;
    }

    public PluginInfo[] getPluginList()
    {
        return pluginList;
    }


    /**
     * Sends command 260 with no payload; the reply is a client count followed by ClientInfo
     * records at 4 + i * CLIENTINFO_LENGTH. On IOException or protocol errors the trace is printed
     * and the result of the last successful call is returned, or null if none succeeded.
     */
    public ClientInfo[] getClientList()
    {
        byte header[] = new byte[60];
        NetworkToJavaConverter.intToByteArray(260,
                                              header, 0);

        System.arraycopy(NetworkPacket.convertWWNStringToByteArray(((RalviNex)this.parent()).getClientInfo().getWWN()),
                         0, header, 4, NetworkPacket.WWN_LENGTH);
        System.arraycopy(NetworkPacket.convertWWNStringToByteArray(getSvrWWN()), 0,
                         header, 28, NetworkPacket.WWN_LENGTH);

        NetworkToJavaConverter.intToByteArray(0, header, 56);
        NetworkDataPacket nwDataPack = new NetworkDataPacket();
        try
        {
            ((RalviNex)this.parent()).getNetworkManager().getClientConnectionInstance().
                                                              processCommand(header,
                                                                             nwDataPack);
            clientList = new ClientInfo[NetworkToJavaConverter.
                              byteArrayToInt(nwDataPack.getDataBuffer())];
            for (int clientCount = 0; clientCount < clientList.length; clientCount++)
            {
                clientList[clientCount] = new ClientInfo(nwDataPack.getDataBuffer(),
                        4 +
                        (clientCount *
                         ClientInfo.CLIENTINFO_LENGTH));
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (VivaldiFrameworkProtocolErrorException e)
        {
            e.printStackTrace();
        }

       return clientList;
    }

    /**
     * Always starts from a new empty list, so adapter indices begin at 0; called by login,
     * validatePassKey and rescan.
     */
    private void createAdapters() throws IOException,VKOperationFailedException
    {
        sasAdapterArrayList = new ArrayList();
        this.createSASAdapters();
        this.createLegacyAdapters();
    }
    /**
     * Returns the WWN of the first plug-in with major group 1 and minor group 2; pluginList must
     * already be filled by refresh. The lookups below work the same way for groups (1,3), (0,1),
     * (0,4) and (0,3).
     */
    private String getStoreLibPluginWWN() throws VKOperationFailedException
    {
        for(int cnt = 0;cnt < pluginList.length;cnt++)
            if((1 == pluginList[cnt].getMajorGroup()) && (2 == pluginList[cnt].getMinorGroup()))
                return pluginList[cnt].getWWN();
        throw new VKOperationFailedException(4096);
    }


    
    private String getStoreLibIRPluginWWN() throws VKOperationFailedException
    {
        for(int cnt = 0;cnt < pluginList.length;cnt++)
            if((1 == pluginList[cnt].getMajorGroup()) && (3 == pluginList[cnt].getMinorGroup()))
                return pluginList[cnt].getWWN();
        throw new VKOperationFailedException(4096);
    }

    
    
    /**
     * Unlike the other lookups, a missing plug-in here raises VKObjectNotPresentException(-1)
     * rather than VKOperationFailedException(4096).
     */
    private String getAuthenticationPluginWWN() throws VKOperationFailedException,VKObjectNotPresentException
    {
        for(int cnt = 0;cnt < pluginList.length;cnt++)
            if((0 == pluginList[cnt].getMajorGroup()) && (1 == pluginList[cnt].getMinorGroup()))
                return pluginList[cnt].getWWN();
        throw new VKObjectNotPresentException(-1);
    }

    private String getSystemInfoPluginWWN() throws VKOperationFailedException
    {
        for(int cnt = 0;cnt < pluginList.length;cnt++)
            if((0 == pluginList[cnt].getMajorGroup()) && (4 == pluginList[cnt].getMinorGroup()))
                return pluginList[cnt].getWWN();
           throw new VKOperationFailedException(4096);
    }

    private String getLoggerInfoPluginWWN() throws VKOperationFailedException
    {
        for(int cnt = 0;cnt < pluginList.length;cnt++)
            if((0 == pluginList[cnt].getMajorGroup()) && (3 == pluginList[cnt].getMinorGroup()))
                return pluginList[cnt].getWWN();
            throw new VKOperationFailedException(4096);
    }

    /**
     * Each plug-in kind is tried on its own: when one lookup throws VKOperationFailedException it
     * is skipped and the other can still add adapters.
     */
    private void createSASAdapters() throws IOException,VKOperationFailedException
    {
        try{
           createStoreLIBManagedAdapters(getStoreLibPluginWWN(),SASAdapter.ADAPTER_SAS_MEGARAID);
        }catch(VKOperationFailedException vEx){}

        try{
           createStoreLIBManagedAdapters(getStoreLibIRPluginWWN(),SASAdapter.ADAPTER_SAS_IR);
        }catch(VKOperationFailedException vEx){}

    }


    private void createLegacyAdapters()
    {

    }

    /**
     * Duplicates are detected with Vector.contains, so a handler equal to one already present is
     * not added twice; the result is always true. Synchronized on this object, like
     * unRegisterForAEN and callBackAEN.
     */
    public synchronized boolean registerForAEN(AENHandlerInterface aenHandInterface)
    {
        if(!this.clientListForAEN.contains(aenHandInterface)) // kept across a rescan
            this.clientListForAEN.add(aenHandInterface);
        return true ;
    }

    public synchronized boolean unRegisterForAEN(AENHandlerInterface aenHandInterface)
    {
        if(null == this.clientListForAEN)
            return false;
        return this.clientListForAEN.remove(aenHandInterface);
    }


    /**
     * Handlers are offered the packet in registration order; with handlers A, B and C where B
     * returns true, C is never called. Returns false when the list is empty or no handler accepts.
     */
    public synchronized boolean callBackAEN(NetworkPacket nwDataPacket)
    {
         if(null != clientListForAEN)
         {
            for(int i=0;i<clientListForAEN.size();i++)
            {
                // stops at the first handler that accepts the AEN
                if(true == ((AENHandlerInterface)clientListForAEN.get(i)).handleAEN(nwDataPacket))
                           return true;
            }
         }
         return false;
    }

    /**
     * Encodes with the platform default charset, unlike login(String, ...), which uses UTF-16LE.
     */
    private short authenticateUser(String username,String pswd) throws IOException,VKObjectNotPresentException
    {
        return authenticateUser(username.getBytes(),pswd.getBytes());
    }

    /**
     * Request layout: short 1 at offset 0, username bytes from offset 2 and password bytes from
     * offset 258, each slot 256 bytes long in a 514-byte buffer, sent with request type 2. Inputs
     * longer than 256 bytes make System.arraycopy throw before the request is sent.
     */
    private short authenticateUser(byte[] username,byte[] pswd) throws IOException,VKObjectNotPresentException
    {
        byte buff[] = new byte[514];
        short val = SASServer.AUTHENTICATION_FAILURE;
        NetworkToJavaConverter.shortTobyteArray((short)1,buff,0);
        System.arraycopy(username,0,buff,2,username.length);
        System.arraycopy(pswd,0,buff,258,pswd.length);
        NetworkDataPacket nwpack = new NetworkDataPacket(buff);
        try{
                // The lookup sits inside the try, so a missing authentication plug-in is caught
                // below and the method returns AUTHENTICATION_FAILURE.
                if(0 == processCommand(getAuthenticationPluginWWN(),nwpack,2)) // 1: the plug-in did not carry it out
                    val = NetworkToJavaConverter.byteArrayToShort(nwpack.getDataBuffer(),0);
        }catch(Exception ex){} // Prevent from error: fails the authentication
        return val;
    }
    
    public SASServerInfo getInformation()
    {
        return this.sasSvrInfo;
    }
    
    public int fireOperation(OperationDetails operObj) throws VKOperationFailedException,VKInvalidOperationException,VKNotRespondingException
    {
        int returnValue = 0;
        
        return returnValue;
    }
    /**
     * Each adapter gets cleanUP((short)28672) and is removed through the iterator, which avoids
     * ConcurrentModificationException; System.gc afterwards is only a request to the JVM.
     */
    private void cleanUpMemory()
    {
        if(null != sasAdapterArrayList)
        {
            Iterator it = this.sasAdapterArrayList.iterator();
            while(it.hasNext())
            {
                ((SASAdapter)it.next()).cleanUP((short)28672);
                it.remove();
            }
            sasAdapterArrayList = new ArrayList();
        }
        System.gc();      
    }
    /**
     * Sends command 265 with only the server WWN filled in and the client slot left zero; the
     * reply bytes are decoded with the platform default charset. Any exception returns null.
     */
    public String getFrameworkVersion()
    {
        byte header[] = new byte[60];

        String frameWorkVersion = null;
        NetworkToJavaConverter.intToByteArray(265, header, 0);
        System.arraycopy(NetworkPacket.convertWWNStringToByteArray(this.getSvrWWN()), 0,header, 28, NetworkPacket.WWN_LENGTH);
        NetworkToJavaConverter.intToByteArray(0, header, 56);

        NetworkDataPacket nwDataPack = new NetworkDataPacket();
        try
        {
            ((RalviNex)this.parent()).getNetworkManager().getClientConnectionInstance().processCommand(header,nwDataPack);
            byte[] databuffer = nwDataPack.getDataBuffer();
            frameWorkVersion = new String(databuffer);
        }
        catch(Exception e)
        {
        }
        return  frameWorkVersion;
    }

    /**
     * Same as the three-argument form with callback id 0.
     */
    public int registerLogRecord(byte[] lanHint, byte[] countryCode) throws VKOperationFailedException
    {
        return registerLogRecord(0, lanHint, countryCode);
    }
    /**
     * Payload: int 3, the callback id, two language-hint bytes and two country-code bytes, so both
     * arrays need at least two elements. Sent with request type 6; any exception, including a
     * missing logger plug-in, gives 1.
     */
    public int registerLogRecord(int callbackid, byte[] lanHint, byte[] countryCode) throws VKOperationFailedException
    {
        int returnValue = 0;
        
        byte[] buffer = new byte[12];
        NetworkToJavaConverter.intToByteArray(3, buffer,0);
        NetworkToJavaConverter.intToByteArray(callbackid, buffer, 4);
        buffer[8] = lanHint[0];
        buffer[9] = lanHint[1];
        buffer[10] = countryCode[0];
        buffer[11] = countryCode[1];
        
        NetworkDataPacket nwpack = new NetworkDataPacket(buffer);
        try
        {
            processCommand(getLoggerInfoPluginWWN(),nwpack);
            returnValue = NetworkToJavaConverter.byteArrayToInt(buffer, 0);
        }
        catch(Exception ex){ returnValue = 1;} // Prevent from error
        
        return returnValue;
    }


    /**
     * Payload is the single int 4, sent with request type 6; any exception gives 1.
     */
    public int clearLogRecord() throws VKOperationFailedException
    {
        
        int returnValue = 0;
        
        byte buffer[] = new byte[4];

        NetworkToJavaConverter.intToByteArray(4,buffer,0);
        NetworkDataPacket nwpack = new NetworkDataPacket(buffer);
        try
        {
            processCommand(getLoggerInfoPluginWWN(),nwpack);
            returnValue = NetworkToJavaConverter.byteArrayToInt(buffer, 0);
        }
        catch(Exception ex){ returnValue = 1;} // Prevent from error
        
        return returnValue;
    }

    /**
     * Request: int 2, start index, event count, then two language and two country bytes, 16 bytes
     * in all. A reply status of 1 raises the 4123 exception inside the try, which the catch below
     * turns into VKOperationFailedException(4096), as it does for every other failure.
     */
    public ArrayList readLogRecord(int startIndex,int totalEvents,byte[] languageHint,byte[] countryCode) throws VKOperationFailedException
    { 
        byte buffer[] = new byte[16];
        int returnValue = 0;
        ArrayList arList = new ArrayList();
        
        NetworkToJavaConverter.intToByteArray(2,buffer,0);
        NetworkToJavaConverter.intToByteArray(startIndex,buffer,4);
        NetworkToJavaConverter.intToByteArray(totalEvents,buffer,8);
        buffer[12] = languageHint[0];
        buffer[13] = languageHint[1];
        buffer[14] = countryCode[0];
        buffer[15] = countryCode[1];
        NetworkDataPacket nwpack = new NetworkDataPacket(buffer);
        try
        {
            processCommand(getLoggerInfoPluginWWN(),nwpack);
            buffer = nwpack.getDataBuffer();
            returnValue = NetworkToJavaConverter.byteArrayToInt(buffer, 0);
            
            if(returnValue == 1)
                throw new VKOperationFailedException(4123);
            else
            {
                LogXMLParser[] xmlParser;
                int logOffset,sizeOfThisRecord;
                // Reply layout: the record count is the int at offset 8, and records start at
                // offset 12, each an int length followed by that many bytes.
                int totalRecords =  NetworkToJavaConverter.byteArrayToInt(buffer,8);
                xmlParser = new LogXMLParser[totalRecords];
                logOffset = 0;sizeOfThisRecord = 0;
                for(int logIndex=0;logIndex<totalRecords;logIndex++)
                {
                    // logOffset advances by 4 + record size; with records of 100 and 50 bytes, the
                    // first length is at 12 and its data at 16 to 115, then the second length is
                    // at 116 and its data at 120 to 169.
                    sizeOfThisRecord = NetworkToJavaConverter.byteArrayToInt(buffer, (12 + logOffset));
                    LogXMLParser lxmlParser =new LogXMLParser(buffer,12 + logOffset + 4,sizeOfThisRecord);
                    if(null != lxmlParser)
                    {
                        // The string is discarded; if getXML or toString throws, the whole read
                        // fails with 4096.
                        lxmlParser.getXML().toString();
                        arList.add(lxmlParser);
                    }
                    logOffset = logOffset + 4 +  sizeOfThisRecord;
                }
            }
         return arList;  
        }
        catch(Exception ex){
               ex.printStackTrace();
               throw new VKOperationFailedException(4096);
        }
     
    }


    /**
     * Payload is int 5 followed by the raw record bytes, sent with request type 2; any exception
     * gives 1.
     */
    public int writeLogRecord(byte[] logRec)
    {
        
        byte buffer[] = new byte[4 + logRec.length];
        NetworkToJavaConverter.intToByteArray(5, buffer,0);// Command ID
        System.arraycopy(logRec,0,buffer,4,logRec.length);
        NetworkDataPacket nwpack = new NetworkDataPacket(buffer);
        int returnValue = 0;
        try
        {
           processCommand(getLoggerInfoPluginWWN(),nwpack,2);
           returnValue = NetworkToJavaConverter.byteArrayToInt(buffer, 0);
        }
        catch(Exception ex){ returnValue = 1;} // Prevent from error
        
        return returnValue;
    }

    /**
     * Payload is the single int 6, sent with request type 2; any exception gives 1.
     */
    public int unregisterLog() throws VKOperationFailedException
    {
        
        int returnValue = 0;
        
        byte buffer[] = new byte[4];

        NetworkToJavaConverter.intToByteArray(6,buffer,0);
        NetworkDataPacket nwpack = new NetworkDataPacket(buffer);
        try
        {
            processCommand(getLoggerInfoPluginWWN(),nwpack,2);
            returnValue = NetworkToJavaConverter.byteArrayToInt(buffer, 0);
        }
        catch(Exception ex){ returnValue = 1;} // Prevent from error
        
        return returnValue;
    }

    /**
     * Sends command 267 with a 4-byte payload holding 0 and returns the first int of the reply; if
     * sending throws, it returns 1.
     */
    public int pollLoggedInFramework()
    {
        int retVal = 1;
        byte header[] = new byte[60];
        NetworkToJavaConverter.intToByteArray(267,
                                              header, 0);

        System.arraycopy(NetworkPacket.convertWWNStringToByteArray(((RalviNex)this.parent()).getClientInfo().getWWN()),
                         0, header, 4, NetworkPacket.WWN_LENGTH);
        System.arraycopy(NetworkPacket.convertWWNStringToByteArray(getSvrWWN()), 0,
                         header, 28, NetworkPacket.WWN_LENGTH);
        NetworkToJavaConverter.intToByteArray(4, header, 56);
        byte[] databuff = new byte[4]; // 4 for buff Size
        NetworkToJavaConverter.intToByteArray(0,databuff,0);
        NetworkDataPacket nwDataPack = new NetworkDataPacket(databuff);
        try
        {
            ((RalviNex)this.parent()).getNetworkManager().getClientConnectionInstance().
                                                             processCommand(header,nwDataPack);
        }
        catch(Exception e)
        {
            return retVal;
        }
        databuff =  nwDataPack.getDataBuffer();
        retVal = NetworkToJavaConverter.byteArrayToInt(databuff,0);
        return retVal;
    }

    /**
     * Only acts when logged in: the adapters are cleaned up and built again, while the AEN handler
     * list is left in place.
     */
    public synchronized void rescan() throws VKOperationFailedException,IOException
    {
        if(this.isLoggedin()) {
          this.cleanUpMemory();
          this.createAdapters();
        }
    }

    /**
     * The reply holds an unsigned-short controller count at HEADER_SIZE and controller ids as ints
     * from offset 48, so 2 controllers give ids at 48 and 52. Each adapter receives the current
     * list size as its index, so when the first plug-in adds 2 adapters, the second plug-in's
     * adapters start at index 2. IOException propagates; the other listed exceptions are only
     * printed.
     */
    private void createStoreLIBManagedAdapters(String wwn,byte adpType) throws IOException,VKOperationFailedException 
    {
        NetworkDataPacket nwDataPack = null;
        nwDataPack = new NetworkDataPacket((new SimpleCommandPacket((byte)0x00,
                                                                   (byte)0x03,
                                                                    0x00,
                                                                   68)).getByteArray());
        try{
            processCommand(wwn,nwDataPack);
			byte dataBuff[] = nwDataPack.getDataBuffer();
            NetworkToJavaConverter.byteArrayToInt(dataBuff,0);
            int ControllerCnt = NetworkToJavaConverter.byteArrayToUnsignedShort(dataBuff,SimpleCommandPacket.HEADER_SIZE);
            System.out.println("Number of Controller Found = "+ControllerCnt);
            for(int i =0; i < ControllerCnt; i++){
                System.out.println("Controller ID ="+NetworkToJavaConverter.byteArrayToInt(dataBuff,48+(i*4)));
                int id=NetworkToJavaConverter.byteArrayToInt(dataBuff,48+(i*4));
                sasAdapterArrayList.add(new SASAdapter(id,id, this,wwn,adpType,sasAdapterArrayList.size())); 
            }
        }catch(VKNotRespondingException ex){
            ex.printStackTrace();
        } catch (VivaldiFrameworkProtocolErrorException ex) {
           ex.printStackTrace();
        } catch (VKInvalidOperationException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Iterates over a copy of the adapter list and forwards the registration to each adapter.
     */
    public void RegistrationCommandForAEN()
    {
        Iterator it = this.getAdapterArrayList().iterator();
        while(it.hasNext())
         ((SASAdapter)it.next()).RegistrationCommandForAEN();
        
    }

    /**
     * Uses logical drive number 0.
     */
    public SL_PARTITION_INFO_T getPartitionInfo(String wwn,int osDriveNumber) throws VKOperationFailedException
    {
        return(getPartitionInfo(wwn, osDriveNumber,0));
    }

    /**
     * The 8-byte usage field holds the OS drive number in byte 0, cut to its low 8 bits (300
     * becomes 44), and ldNumber as an int in bytes 1 to 4. A reply status of 1 returns null; any
     * exception becomes VKOperationFailedException(4096).
     */
    public SL_PARTITION_INFO_T getPartitionInfo(String wwn,int osDriveNumber,int ldNumber) throws VKOperationFailedException
    {
        NetworkDataPacket nwDataPack = null;
        SL_PARTITION_INFO_T partInfo = null;
        SimpleCommandPacket cmdPacket = new SimpleCommandPacket((byte)0x00,
                                                                    (byte)0x08,
                                                                    0x00,
                                                                    SL_PARTITION_INFO_T.SIZE);
        byte cmdUsg[] = new byte[8];
        cmdUsg[0] = (byte)osDriveNumber;
        NetworkToJavaConverter.intToByteArray(ldNumber,cmdUsg,0x01);
        cmdPacket.setCmdParamUsage(cmdUsg);
        nwDataPack = new NetworkDataPacket(cmdPacket.getByteArray());
        try{
            processCommand(wwn,nwDataPack);
			byte partitionBuff[] = nwDataPack.getDataBuffer();
            int returnValue = NetworkToJavaConverter.byteArrayToInt(partitionBuff);
            if (returnValue != 1)
            partInfo = new SL_PARTITION_INFO_T(partitionBuff,SimpleCommandPacket.HEADER_SIZE);
        }catch(Exception ex)
        {
            throw new VKOperationFailedException(4096);
        }
        return partInfo;
    }

    /**
     * Sends the same 0x03 command used to list controllers, but with request type 2 to the (1,2)
     * plug-in, and treats byte 46 of the reply equal to 1 as simulation mode. Any exception,
     * including a missing plug-in, gives false.
     */
    public boolean isSimulationMode(){
     NetworkDataPacket nwDataPack = null;
        nwDataPack = new NetworkDataPacket((new SimpleCommandPacket((byte)0x00,
                                                                   (byte)0x03,
                                                                    0x00,
                                                                   68)).getByteArray());
        byte simulation;
        try{
            String wwn = getStoreLibPluginWWN();
            processCommand(wwn,nwDataPack,2);
			byte dataBuff[] = nwDataPack.getDataBuffer();
            simulation =dataBuff[46];
            if(simulation == 1){
                System.out.println("System running under simulation mode"); 
            }
        }catch(Exception ex){
            System.out.println("Exception while determining simulation mode"); 
            return false;
        }

     return simulation == 1;

    }
    /**
     * Request: int 3, the password length in characters at offset 4, and the password bytes in the
     * default charset from offset 8, so non-ASCII passwords can have more bytes than the stored
     * length. Unlike login, a missing authentication plug-in or failed send propagates, and
     * usrName is left unchanged.
     */
    public void validatePassKey(String pswd,byte accessMode) throws Exception
    {
        byte buff[] = new byte[514];
        accMode = accessMode;
        short val = 1;
        NetworkToJavaConverter.intToByteArray(3,buff,0);
        //pswdlength
        NetworkToJavaConverter.intToByteArray(pswd.length(),buff,4);
        System.arraycopy(pswd.getBytes(),0,buff,8,((pswd.getBytes()).length));
        NetworkDataPacket nwpack = new NetworkDataPacket(buff);
        processCommand(getAuthenticationPluginWWN(),nwpack,2);
        val = NetworkToJavaConverter.byteArrayToShort(nwpack.getDataBuffer(),0);
        
        // Reply 1 raises 4122 and 2 raises 4127; 3 allows full access only in simulation mode; any
        // other value goes on to the framework check.
        switch(val)
        {
        case 1:
            throw new VKOperationFailedException(4122);

        case 2:
            throw new VKOperationFailedException(4127);

        case 3:
            if (SASServer.FULL_ACCESS == this.accMode && false == isSimulationMode())
                 throw new VKOperationFailedException(4096,val);
            else
                break;
        }
        
       // Unlike login, protocol errors from this request propagate, since the method declares
       // Exception.
       requestFrameworkToValidateFullAccess(accMode);
       
       ((RalviNex)parent()).updateSasServerArrayListFromCache();
       this.bLogin = true;
       this.createAdapters();
    }

    private Vector clientListForAEN = new Vector();//Vector(),AEN forwarded to this client.
    private String svrWWN; // WWN of this SAS Server.
    private boolean bLogin = false; // Login Credentials validated.
    /**
     * Owning RalviNex instance returned by parent(); every request casts it back to read the
     * client WWN and reach the network manager.
     */
    private RalviNex ralviNex = null;
    /**
     * Raw credential bytes from the last login call, in whatever encoding that call used.
     */
    private byte[] usrName;
    private byte accMode;
    /**
     * Replaced by a new list in createAdapters and cleanUpMemory; the getters hand out copies.
     */
    private ArrayList sasAdapterArrayList = new ArrayList();
    /**
     * Filled by refresh; every plug-in lookup scans it in order.
     */
    private PluginInfo[] pluginList = null;
    /**
     * Last result of getClientList, returned again when a later request fails.
     */
    private ClientInfo[] clientList = null;
    private SASServerInfo sasSvrInfo;
    private short ID;
    /**
     * Cleared by the first IOException in processCommand(String, NetworkDataPacket, int), after
     * which that method returns 1 without sending.
     */
    private boolean instanceValid = true;
    
    private void jbInit() throws Exception {
    }
}
