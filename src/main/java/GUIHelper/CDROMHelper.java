/*
 * Tree node for a CD-ROM drive; DeviceHelper does all the work, given the CD-ROM text and icon
 * keys.
 */
package GUIHelper;

import RalviNex.SASPhysical.SASCDROM;

public class CDROMHelper extends DeviceHelper {

    public CDROMHelper(SASCDROM cdrom, AdapterHelper adapter) {
        super(cdrom, adapter, TYPE_CDROM, "CDROM_TEXT", "CD-ROM", "CDROM_IMAGE", "cdrom.jpg");
    }
}
