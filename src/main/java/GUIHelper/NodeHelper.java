/*
 * Gives the tree-node helpers their shared behaviour: it holds the device, parent, type and icon,
 * offers no operations and no progress, and keeps a status that can be set. When the device is
 * Observable, the node registers as its observer at construction. Each device notification then
 * passes through update to the node's own observers, with the same argument. Subclasses supply
 * getText and getPropertyList, and toString and getDescription reuse getText.
 */
package GUIHelper;

import RalviNex.ISASObject;
import RalviNex.Operations.OperationDetails;

import Utils.Resource;

import java.util.ArrayList;
import java.util.Observable;

/**
 * What the tree nodes without operations have in common: their device object (observed when
 * it is observable), their parent, type and icon, no operations and no progress. Their observers
 * hear of the device's events.
 */
public abstract class NodeHelper extends Observable implements GUIHelperInterface {

    private ISASObject device;
    private GUIHelperInterface parent;
    private byte type;
    private String iconKey;
    private String icon;
    private int status = STATUS_OK;

    protected NodeHelper(ISASObject device, GUIHelperInterface parent, int type, String iconKey, String icon) {
        this.device = device;
        this.parent = parent;
        this.type = (byte) type;
        this.iconKey = iconKey;
        this.icon = icon;
        // A null device, as PortHelper passes, fails this test, so nothing is observed.
        if (device instanceof Observable) {
            ((Observable) device).addObserver(this);
        }
    }

    public ISASObject getDeviceObject() {
        return device;
    }

    public GUIHelperInterface getParent() {
        return parent;
    }

    public byte getType() {
        return type;
    }

    public String getIcon() {
        return Resource.getString(iconKey, icon);
    }

    public String getDescription() {
        return getText();
    }

    public String toString() {
        return getText();
    }

    public ArrayList getOperationList() {
        return new ArrayList();
    }

    public boolean isOperationAllowed(int opId) {
        return false;
    }

    public void issueOperation(OperationDetails op) {
    }

    public ProgressInfo getProgressInfo() throws Exception {
        // Callers must catch this, because a node of this kind never reports progress.
        throw new Exception("No Progress");
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int stat) {
        status = stat;
    }

    public void update(Observable o, Object arg) {
        // Without setChanged, notifyObservers would not reach any observer.
        setChanged();
        notifyObservers(arg);
    }

    protected static void addProperty(ArrayList propList, String key, String name, Object value) {
        // String.valueOf turns numbers into decimal text and a null value into the text "null".
        propList.add(new PropertyInfo(Resource.getString(key, name), String.valueOf(value)));
    }
}
