/*
 * Builds the root node for the logged-in server. On construction it wraps each of the server's
 * adapters in an AdapterHelper whose parent is this node. getAdapters returns that same array. The
 * label and the properties read the server information on each call, but the controller count is
 * the array length fixed at construction.
 */
package GUIHelper;

import RalviNex.RalviNex;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASServer;
import RalviNex.SASServerInfo;

import Utils.Resource;

import java.util.ArrayList;

/**
 * The server node: the logged-in server with a helper for each of its controllers.
 */
public class ServerObjectHelper extends NodeHelper {

    private SASServer server;
    private AdapterHelper[] adapterHelpers;

    public ServerObjectHelper(SASServer server) {
        // The server node has no parent, so getParent returns null for it.
        super(server, null, TYPE_SERVER, "SERVER_IMAGE", "server.jpg");
        this.server = server;
        SASAdapter[] adapters = server.getAdapterList();
        adapterHelpers = new AdapterHelper[adapters.length];
        for (int i = 0; i < adapters.length; i++) {
            adapterHelpers[i] = new AdapterHelper(adapters[i], this);
        }
    }

    public AdapterHelper[] getAdapters() {
        return adapterHelpers;
    }

    public String getText() {
        return Resource.getString("SERVER_TEXT", "Server") + " " + server.getInformation().getHostName();
    }

    public ArrayList getPropertyList() {
        ArrayList propList = new ArrayList();
        SASServerInfo info = server.getInformation();
        addProperty(propList, "PROPERTY_HOSTNAME_TEXT", "Host Name", info.getHostName());
        addProperty(propList, "PROPERTY_OSNAME_TEXT", "Operating System", info.getOSName());
        addProperty(propList, "PROPERTY_OSVERSION_TEXT", "OS Version", info.getOSVersion());
        addProperty(propList, "PROPERTY_SYSTEMTYPE_TEXT", "System Type", info.getSystemType());
        addProperty(propList, "PROPERTY_SERVERWWN_TEXT", "Server Address", server.getSvrWWN());
        addProperty(propList, "PROPERTY_FRAMEWORK_TEXT", "Framework Version", server.getFrameworkVersion().trim());
        // The server's parent is cast to RalviNex to read the console version; a parent of any
        // other type throws ClassCastException.
        addProperty(propList, "PROPERTY_KERNEL_TEXT", "Console Version",
                ((RalviNex) server.parent()).getRalviNexVersion());
        // Any access mode other than FULL_ACCESS is shown as View Only.
        addProperty(propList, "PROPERTY_ACCESSMODE_TEXT", "Access Mode",
                (server.getAccMode() == SASServer.FULL_ACCESS)
                ? Resource.getString("ACCESS_FULL", "Full Access")
                : Resource.getString("ACCESS_VIEWONLY", "View Only"));
        addProperty(propList, "PROPERTY_CONTROLLERS_TEXT", "Number of Controllers", adapterHelpers.length);
        return propList;
    }
}
