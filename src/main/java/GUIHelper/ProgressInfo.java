package GUIHelper;

/**
 * Progress of an operation running on a device: the percentage done, its name, the operation
 * running and the operation that aborts it (-1 = none).
 */
public class ProgressInfo {
    /**
     * value is the percentage done. opCode and abortOpCode default to -1, which means none.
     */
    public double value;
    public String text;
    public int opCode = -1;
    public int abortOpCode = -1;
    public int elapsedSecs;
    public int estimatedSecs;
}
