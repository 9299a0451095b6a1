/*
 * Builds the tree node for a device that is not a disk. Its label joins the localized type name
 * with the device ID, vendor and product. Its property list reads the device's information block
 * on each call. Subclasses supply only the type, the text key and the icon.
 */
package GUIHelper;

import RalviNex.LibraryAPI.StoreLib.MR_PD_INFO;
import RalviNex.SASPhysical.SASPhysicalDevice;

import Utils.Resource;

import java.util.ArrayList;

/**
 * A device of a controller that is not a disk (CD-ROM, tape): its inquiry data and where it
 * is attached.
 */
public class DeviceHelper extends NodeHelper {

    private SASPhysicalDevice device;
    private String textKey;
    private String text;

    protected DeviceHelper(SASPhysicalDevice device, AdapterHelper adapter, int type,
            String textKey, String text, String iconKey, String icon) {
        super(device, adapter, type, iconKey, icon);
        this.device = device;
        this.textKey = textKey;
        this.text = text;
    }

    public String getText() {
        return Resource.getString(textKey, text) + " " + device.getDeviceId() + " : "
                + device.getVendorInfo() + " " + device.getProductInfo();
    }

    public int getEnclosureID() {
        // The device information is read again on every call, so getPropertyList reads it twice
        // more here.
        return device.getInformation().getenclDeviceId();
    }

    public ArrayList getPropertyList() {
        ArrayList propList = new ArrayList();
        MR_PD_INFO info = device.getInformation();
        addProperty(propList, "PROPERTY_DEVICEID_TEXT", "Device ID", device.getDeviceId());
        addProperty(propList, "PROPERTY_VENDORINFO_TEXT", "Vendor ID", device.getVendorInfo());
        addProperty(propList, "PROPERTY_PRODUCTINFO_TEXT", "Product Info", device.getProductInfo());
        addProperty(propList, "PROPERTY_REVLEVEL_TEXT", "Revision Level", device.getProductRevisionLevel());
        // The enclosure row is skipped when the ID is 0xFFFF, and the slot row when the slot
        // number is 0xFF.
        if (getEnclosureID() != 0xFFFF) {
            addProperty(propList, "PROPERTY_ENCLOSUREID_TEXT", "Enclosure ID", getEnclosureID());
        }
        if (info.getslotNumber() != 0xFF) {
            addProperty(propList, "PROPERTY_SLOT_NUMBER", "Slot Number", info.getslotNumber());
        }
        addProperty(propList, "PROPERTY_MEDIACOUNT_TEXT", "Media Error Count", info.getmediaErrCount());
        return propList;
    }
}
