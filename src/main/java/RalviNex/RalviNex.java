/*
 * Keeps one shared kernel object that connects to a framework through a KernelNetworkManager,
 * registers this client with it, and tracks the SASServer objects the framework reports. The
 * constructor starts the network manager, waits until its server connection has a port, then
 * registers by sending a 60-byte header plus a ClientInfo block; unregistering sends back the WWN
 * received at registration. The framework address is held in a static field that getframeworkWWN
 * reads to build the destination WWN each request places at header offset 28. Server queries fill
 * dupSasServerArrayList, and getLoggedinServer and getSASServerList only see those results after
 * updateSasServerArrayListFromCache copies them into sasServerArrayList.
 */
package RalviNex;

import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import KernelNetwork.KernelNetworkManager;

import RalviNex.Operations.OperationDetails;

import Services.CommonConstants;
import Services.FrameworkUtilities;
import Services.NetworkDataPacket;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.Observable;

public class RalviNex extends Observable implements ISASObject
{
    /**
     * Static, so it is shared with every instance; null makes getframeworkWWN use the local host
     * address and makes registration take the local branch.
     */
    private static String                    FRAMEWORK_IP           = null;

    private KernelNetworkManager             kernelNetworkManager;
    /**
     * Published list read by getLoggedinServer and the getSASServer methods; it changes only when
     * updateSasServerArrayListFromCache copies the working list below.
     */
    private ArrayList                        sasServerArrayList     = new ArrayList();
    /**
     * Working list rebuilt by queryServerArrayList and getSingleServer.
     */
    private ArrayList                        dupSasServerArrayList  = new ArrayList();
    private int                              curServer              = -1;
    private Thread                           callBackThread;
    /**
     * Singleton returned by getInstance; destroyKernel clears it so the next getInstance builds a
     * new one.
     */
    private static RalviNex               ralviNex              = null;
    private ClientInfo                       clientInfo;
    /**
     * Rewritten on every getframeworkWWN call, or set to null if building it fails.
     */
    private String                           frameworkWWN;

    /**
     * Function name   : Constructor (Private)
     * Description      : Starts the network manager, waits for its listen port and registers with the framework.
     */
    private RalviNex(String framework_IP) throws IOException, VKOperationFailedException, VivaldiFrameworkProtocolErrorException
    {
        // Set before registering because registerWithFramework and getframeworkWWN read the static
        // field.
        FRAMEWORK_IP = framework_IP;
        clientInfo = new ClientInfo();
        kernelNetworkManager = new KernelNetworkManager(this,CommonConstants.FRAMEWORK_PORT);
        kernelNetworkManager.start();
        try
        {
            // Polls every 100 ms until the port is no longer -1, since registration sends this
            // port inside ClientInfo; any exception, such as an interrupt, ends the wait silently.
            do
            {
                Thread.sleep(100);
             }while(kernelNetworkManager.getServerConnectionInstance().getPort() == -1);
        }catch(Exception e){}

        try
        {
            // If registration fails the manager is shut down and the exception rethrown, so the
            // singleton is never assigned.
            registerWithFramework();
        }
        catch(Exception e)
        {
            kernelNetworkManager.shutdown();
            throw e;
        }
    }

    public static RalviNex getInstance() throws IOException, VKOperationFailedException, VivaldiFrameworkProtocolErrorException 
    {
        // The first call creates the instance with a null address; later calls return the existing
        // one whatever its address.
        if ( ralviNex == null )
           ralviNex = new RalviNex(null);
        return ralviNex;
    }

    public static RalviNex getInstance(String framework_IP) throws IOException, VKOperationFailedException, VivaldiFrameworkProtocolErrorException 
    {
        // The first call fixes the address; a later call with a different one throws 4124 instead
        // of switching, for example getInstance("A") then getInstance("B"). Objects.equals makes
        // two nulls match.
        if ( ralviNex == null )
            ralviNex = new RalviNex(framework_IP);
        if ( !Objects.equals(ralviNex.getDefaultFrameworkIP(), framework_IP) )
            throw new VKOperationFailedException(4124);
        return ralviNex;
    }

	/**
	 * These ISASObject methods return fixed values and do no work.
	 */
	public short getID()
	{
		return 0;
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
		return null;
    }

	public boolean refresh() throws VKNotRespondingException, VKOperationFailedException
	{
		return true;
    }

	public long getSize()
	{
		return 0;
    }

	public short getState()
	{
		return 0;
    }

	public boolean isOperationAllowed(byte oper) throws IllegalArgumentException
	{
		return false;
    }

	/**
	 * Ignores its argument.
	 */
	public void notifyMethod(Object notifyObject)
	{
    }

	private void setDefaultFrameworkIP(String framework_IP)
	{
		FRAMEWORK_IP = framework_IP;
	}

	public String getDefaultFrameworkIP()
	{
		return FRAMEWORK_IP;
    }

	/**
	 * Unregisters from the current framework with the stored WWN, switches the address, then
	 * registers with the new one; on any failure it restores the old address and re-registers,
	 * ignoring errors from that attempt.
	 */
	public void changeDefaultFramework(String FRAMEWORK_IP)
        throws VKNotRespondingException, VKOperationFailedException, VivaldiFrameworkProtocolErrorException
	{
		String oldFrameworkIP = getDefaultFrameworkIP();
        try
        {
            unRegisterWithFramework();
            setDefaultFrameworkIP(FRAMEWORK_IP);
            registerWithFramework();
        }
		catch (Exception e)
		{
			// Fall back to the previous framework before reporting the failure
			try
			{
	            setDefaultFrameworkIP(oldFrameworkIP);
	            registerWithFramework();
	        }
	        catch(Exception exp){}
	        // Maps the first failure to the declared types: an IOException becomes
	        // VKNotRespondingException(5), the other known types are rethrown as they are.
	        if ( e instanceof IOException )
	            throw new VKNotRespondingException(5);
	        else if ( e instanceof VKOperationFailedException )
	            throw (VKOperationFailedException)e;
	        else if ( e instanceof VKNotRespondingException )
	            throw (VKNotRespondingException)e;
	        else if ( e instanceof VivaldiFrameworkProtocolErrorException )
	            throw (VivaldiFrameworkProtocolErrorException)e;
	        else if ( e instanceof RuntimeException )
	            throw (RuntimeException)e;
	    }
    }

	public KernelNetworkManager getNetworkManager()
    {
		return  kernelNetworkManager;
    }

    /**
     * Copies the queried list into an array in the same order.
     */
    public SASServer[] queryServerList() throws IOException, VKOperationFailedException
    {
        int svrCnt = 0;
        ArrayList arList = queryServerArrayList();
        SASServer sasSverLst[] = new SASServer[arList.size()];
        Iterator it = arList.iterator();

        while (it.hasNext())
        {
            sasSverLst[svrCnt++] = (SASServer)it.next();
        }
        return sasSverLst;
	}

    public ArrayList queryServerArrayList() throws IOException, VKOperationFailedException
    {
        byte bufferHeader[] = new byte[60];
 
		// Cleared first so a query never mixes with an earlier result.
		dupSasServerArrayList.clear();
        // Header layout: leading int at 0, framework WWN at 28, payload length at 56; zero here
        // since the request has no data.
        NetworkToJavaConverter.intToByteArray(262, bufferHeader,
                                              0);
        byte bufToSend[] = NetworkPacket.convertWWNStringToByteArray(getframeworkWWN());
        System.arraycopy(bufToSend, 0, bufferHeader, 28, NetworkPacket.WWN_LENGTH);
		NetworkToJavaConverter.intToByteArray(
			0,
			bufferHeader,
			56);
		//					getClientConnectionInstance writes the header in the socket

		NetworkDataPacket nwDataPack = new NetworkDataPacket();
		try
		{
            kernelNetworkManager.getClientConnectionInstance().processCommand(bufferHeader, nwDataPack);

            byte databuffer[] = nwDataPack.getDataBuffer();

            // Reply layout: an int count at 0, then that many WWNs of WWN_LENGTH bytes each from
            // offset 4.
            int numFramework = NetworkToJavaConverter.byteArrayToInt(databuffer,0);
            // With a count of zero the framework itself is listed as server 0, and a copy of the
            // list is returned.
            if ( numFramework == 0 )
            {
                try
                {
                	dupSasServerArrayList.add(new SASServer((short)0,getframeworkWWN(),this));
                }
                catch (VKNotRespondingException vknre){}
                return new ArrayList(dupSasServerArrayList);
            }

            int actualSrvCnt = 0;
            int offset;
            for (int srvCnt = 0; srvCnt < numFramework; srvCnt++)
			{
                // For the server with index 2 the WWN starts at 4 + 2 * WWN_LENGTH.
                offset = 4 + (srvCnt * NetworkPacket.WWN_LENGTH);
                try
                {
                    // The id is incremented before the constructor runs, so a server whose
                    // constructor throws VKNotRespondingException is left out and its id is
                    // skipped.
                    dupSasServerArrayList.add(new SASServer((short)actualSrvCnt++,NetworkPacket.convertByteArrayToWWNString(databuffer,offset), this));
                }
                catch (VKNotRespondingException vknre){}
             }
        } catch (VivaldiFrameworkProtocolErrorException e) { e.printStackTrace(); }
		// Returns the working list itself rather than a copy.
		return dupSasServerArrayList;
	}

    public void updateSasServerArrayListFromCache()
    {
        // Publishes a snapshot; later changes to the working list do not show until this is called
        // again.
        sasServerArrayList = new ArrayList(dupSasServerArrayList);
    }
    /**
         * Function name   : destroyKernel
         * Description     : Unregisters from the framework and closes the server connection.
         * @return         : void
         */
    public void destroyKernel()
    {
        try
        {
            // Unregister errors are ignored so the connection is always closed.
            unRegisterWithFramework();
        }
        catch(Exception e){}
        finally
        {
            kernelNetworkManager.closeServerConnection();
            // Only clears the singleton if it is this object.
            if (ralviNex == this) ralviNex = null;
        }
    }

    public int processCommand(NetworkDataPacket nwDataPack) throws IOException, VKInvalidOperationException, VivaldiFrameworkProtocolErrorException
    {
        // Always throws VKInvalidOperationException(14).
        throw new VKInvalidOperationException(14);
    }

	public SASServer getLoggedinServer()
	{
		SASServer sasSvr = null;
		// Returns the first published server reporting a login, or null if none does or the list
		// is empty.
		Iterator it = sasServerArrayList.iterator();
		
		while(it.hasNext())
		{
            sasSvr = (SASServer)it.next();
            if ( true == sasSvr.isLoggedin() )
                return sasSvr;
		}
		return null;
    }

	public ArrayList getSASServerArrayList()
	{
		// Returns a copy, so callers cannot change the published list.
		return new ArrayList(sasServerArrayList);
	}

    public SASServer[] getSASServerList()
    {
        int svrCnt = 0;
        SASServer sasSverLst[] = new SASServer[sasServerArrayList.size()];
        Iterator it = sasServerArrayList.iterator();

        while (it.hasNext())
        {
            sasSverLst[svrCnt++] = (SASServer)it.next();
        }
        return sasSverLst;
    }

	public ClientInfo getClientInfo()
    {
		return  clientInfo;
    }

    private String getframeworkWWN()
    {       
        try
        {
            // Builds the WWN as "<address>:<FRAMEWORK_PORT>:0", using the local host address when
            // no framework address is set.
            if (FRAMEWORK_IP == null)
                frameworkWWN = new StringBuffer()
                    .append(FrameworkUtilities.getLocalHostAddress())
                    .append(":")
                    .append(CommonConstants.FRAMEWORK_PORT)
                    .append(":")
                    .append(0)
                    .toString();
                  
            else               
                frameworkWWN = new StringBuffer()
                    .append(FRAMEWORK_IP)
                    .append(":")
                    .append(CommonConstants.FRAMEWORK_PORT)
                    .append(":")
                    .append(0)
                    .toString();
            
        }
        catch (Exception e)
		{
            frameworkWWN = null;
        }
        return frameworkWWN;
    }

    private void registerWithFramework() throws IOException, VivaldiFrameworkProtocolErrorException
    {
		byte bufferHeader[] = new byte[60];
        // The leading int is 257 for a null or local framework address and 268 otherwise.
        if (FRAMEWORK_IP == null || FrameworkUtilities.checkIfLocalAddress(FRAMEWORK_IP) )
        {
            NetworkToJavaConverter.intToByteArray(257, bufferHeader,
                                                  0);
        }
        else
        {
            NetworkToJavaConverter.intToByteArray(268, bufferHeader,
                                                  0);
        }
		//			Register with the same host name.
		byte bufToSend[] = NetworkPacket.convertWWNStringToByteArray(new StringBuffer()
                                                    .append(FrameworkUtilities.getLocalHostAddress())
                                                    .append(":0:0")
                                                    .toString());
		// This client's own WWN, "<local host>:0:0", goes at offset 4, and the framework WWN at
		// 28.
		System.arraycopy(bufToSend, 0, bufferHeader, 4, NetworkPacket.WWN_LENGTH);
        bufToSend = NetworkPacket.convertWWNStringToByteArray(getframeworkWWN());

        System.arraycopy(bufToSend, 0, bufferHeader, 28, NetworkPacket.WWN_LENGTH);

        NetworkToJavaConverter.intToByteArray(
            ClientInfo.CLIENTINFO_LENGTH,
            bufferHeader,
            56);
        //                                                                                          getClientConnectionInstance writes the header in the socket
        byte databuffer[] = new byte[ClientInfo.CLIENTINFO_LENGTH];

        // Set before getBytes so the payload carries the port the server connection is listening
        // on.
        clientInfo.setListenPort(kernelNetworkManager.getServerConnectionInstance().getPort());

        System.arraycopy(clientInfo.getBytes(), 0, databuffer, 0, databuffer.length);

        NetworkDataPacket nwDataPack = new NetworkDataPacket(databuffer);

        kernelNetworkManager.getClientConnectionInstance().processCommand(bufferHeader, nwDataPack);

        // After the call the packet's data buffer is read as this client's WWN, which
        // unRegisterWithFramework later sends.
        clientInfo.setWWN(NetworkPacket.convertByteArrayToWWNString(nwDataPack.getDataBuffer()));

	}

    private void unRegisterWithFramework() throws IOException
    {
        byte bufferHeader[] = new byte[60];
        // Sends the WWN got at registration as the payload, with its length at offset 56.
        NetworkToJavaConverter.intToByteArray(258, bufferHeader,
                                              0);
        byte bufToSend[] = NetworkPacket.convertWWNStringToByteArray(getframeworkWWN());

        byte databuffer[] = NetworkPacket.convertWWNStringToByteArray(clientInfo.getWWN());

        System.arraycopy(bufToSend, 0, bufferHeader, 28, NetworkPacket.WWN_LENGTH);

        NetworkToJavaConverter.intToByteArray(
            databuffer.length,
            bufferHeader,
            56);

        NetworkDataPacket nwDataPack = new NetworkDataPacket(databuffer);
        try
        {
            // Protocol errors are only printed; an IOException propagates to the caller.
            kernelNetworkManager.getClientConnectionInstance().processCommand(bufferHeader, nwDataPack);
        } catch (VivaldiFrameworkProtocolErrorException e) { e.printStackTrace(); }

    }

	public void finalize()
	{
		// Unregisters and closes the server connection, then shuts the network manager down.
		destroyKernel();
		kernelNetworkManager.shutdown();
	}

    public int fireOperation(OperationDetails operObj)
            throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException 
    {
		// Returns 0 without doing anything.
		return 0;
    }
	
	public String getRalviNexVersion()
	{
		// Reads the version held by clientInfo.
		return clientInfo.getVersion();
	}
	
	public SASServer getSingleServer() throws Exception
	{		
		// If the constructor throws, the working list is left as it was; otherwise it is replaced
		// by this single server with id 0.
		SASServer singserv = new SASServer((short)0, getframeworkWWN(), this);
		
		dupSasServerArrayList.clear();
           
		dupSasServerArrayList.add(singserv);	
		return singserv;
	}
		
}
