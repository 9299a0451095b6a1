package KernelNetwork;

import RalviNex.RalviNex;

/**
 * The kernel's network: a client connection for requests to the framework and a server
 * connection, started with this thread, for the framework's call-backs.
 */
public class KernelNetworkManager extends Thread
{
    private ClientConnection clientConnection;
    private ServerConnection serverConnection;

    /**
     * The thread is a daemon, so it never keeps the JVM running. run blocks in listen until the
     * server socket is closed.
     */
    public KernelNetworkManager(RalviNex kernel, int frameworkPort)
    {
        clientConnection = new ClientConnection(kernel, frameworkPort);
        serverConnection = new ServerConnection(kernel);
        setDaemon(true);
    }

    public void run()
    {
        serverConnection.listen();
    }

    public ClientConnection getClientConnectionInstance()
    {
        return clientConnection;
    }

    public ServerConnection getServerConnectionInstance()
    {
        return serverConnection;
    }

    public void closeServerConnection()
    {
        serverConnection.close();
    }

    /**
     * Only the listening side holds a lasting socket. Closing it ends listen and so ends this
     * thread.
     */
    public void shutdown()
    {
        closeServerConnection();
    }
}
