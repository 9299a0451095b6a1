/*
 * Presents a controller's battery backup unit as a tree node. The text and status come from the
 * battery object. Each call to getPropertyList reads the battery information afresh. Every label
 * is looked up in the resource bundle by key and falls back to its English default.
 */
package GUIHelper;

import RalviNex.LibraryAPI.StoreLib.MR_BBU_STATUS;
import RalviNex.SASAdapter.SASBatteryBackUp;

import Utils.Resource;

import java.util.ArrayList;

/**
 * The battery backup unit of a controller.
 */
public class BBUHelper extends NodeHelper {

    private SASBatteryBackUp bbu;

    public BBUHelper(AdapterHelper adapter, SASBatteryBackUp bbu) {
        super(bbu, adapter, TYPE_BBU, "BBU_IMAGE", "bbu.jpg");
        this.bbu = bbu;
    }

    public String getText() {
        return Resource.getString("BBU_TEXT", "Battery Backup Unit");
    }

    public int getStatus() {
        // Only state 0 counts as OK; any other value means the battery needs attention.
        return (bbu.getState() == 0) ? STATUS_OK : STATUS_NEEDS_ATTENTION;
    }

    public ArrayList getPropertyList() {
        ArrayList propList = new ArrayList();
        MR_BBU_STATUS info = bbu.getInformation();
        addProperty(propList, "PROPERTY_BBUTYPE_TEXT", "Battery Type", info.getbatteryType());
        addProperty(propList, "PROPERTY_VOLTAGE_TEXT", "Voltage", info.getvoltage() + " mV");
        addProperty(propList, "PROPERTY_CURRENT_TEXT", "Current", info.getcurrent() + " mA");
        addProperty(propList, "PROPERTY_TEMPERATURE_TEXT", "Temperature", info.gettemperature() + " C");
        addProperty(propList, "PROPERTY_CHARGE_TEXT", "Relative State of Charge",
                info.getrelativeStateOfCharge() + " %");
        // A nonzero firmware status is shown as Fault followed by its hex value, so 26 becomes
        // "Fault 0x1a".
        addProperty(propList, "PROPERTY_BBUSTATUS_TEXT", "Battery Status", (info.getfwStatus() == 0)
                ? Resource.getString("BBU_STATUS_OK", "OK")
                : Resource.getString("BBU_STATUS_FAULT", "Fault") + " 0x" + Integer.toHexString(info.getfwStatus()));
        return propList;
    }
}
