/*
 * Represents one controller port as a tree node that has no device of its own. It answers with its
 * controller's device object. It asks the controller for the enclosures, drives, CD-ROMs and tapes
 * on its port index.
 */
package GUIHelper;

import RalviNex.ISASObject;

import Utils.Resource;

import java.util.ArrayList;

/**
 * A port of a controller and the devices attached to it.
 */
public class PortHelper extends NodeHelper {

    private AdapterHelper adapter;
    private int port;

    public PortHelper(AdapterHelper adapter, int portIndex) {
        // No device is passed, so this node observes nothing and relays no events.
        super(null, adapter, TYPE_PORT, "PORT_IMAGE", "port.jpg");
        this.adapter = adapter;
        this.port = portIndex;
    }

    /**
     * A port has no device object of its own: its controller's.
     */
    public ISASObject getDeviceObject() {
        return adapter.getDeviceObject();
    }

    public String getText() {
        return Resource.getString("PORT_TEXT", "Port") + " " + port;
    }

    public EnclosureHelper[] getEnclosures() {
        return adapter.getEnclosures(port);
    }

    public PhysicalDriveHelper[] getPhysicalDrives() {
        return adapter.getPhysicalDrives(port);
    }

    public CDROMHelper[] getCDROMs() {
        return adapter.getCDROMs(port);
    }

    public TapeHelper[] getTapes() {
        return adapter.getTapes(port);
    }

    public ArrayList getPropertyList() {
        ArrayList propList = new ArrayList();
        addProperty(propList, "PROPERTY_PORTNUMBER_TEXT", "Port Number", port);
        long[] addr = adapter.getAdapterInfo().getdeviceInterface_MR_CTRL_INFO().getportAddr();
        // The SAS address row appears only when the controller lists an address for this index, so
        // port 2 with a two-entry list shows only its number.
        if (port < addr.length) {
            addProperty(propList, "PROPERTY_SASADDR_TEXT", "SAS Address",
                    "0x" + Long.toHexString(addr[port]).toUpperCase());
        }
        return propList;
    }
}
