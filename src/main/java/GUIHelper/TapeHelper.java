/*
 * Tree node for a tape drive; DeviceHelper does all the work, given the tape text and icon keys.
 */
package GUIHelper;

import RalviNex.SASPhysical.SASTape;

public class TapeHelper extends DeviceHelper {

    public TapeHelper(SASTape tape, AdapterHelper adapter) {
        super(tape, adapter, TYPE_TAPE, "TAPE_TEXT", "Tape", "TAPE_IMAGE", "tape.jpg");
    }
}
