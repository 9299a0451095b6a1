package RalviNex.SASPhysical;

import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.SASAdapter.SASAdapter;

/**
 * A processor device (SCSI device type 3) of a controller; its information is read as for every physical device.
 */
public class SASProcessor extends SASPhysicalDevice
{
    /**
     * Nothing of its own to read; the base constructor reads the device's information and passes
     * on its failures.
     */
    public SASProcessor(short index, short deviceId, SASAdapter adapter) throws VKNotRespondingException, VKOperationFailedException
    {
        // Index, device ID and adapter are passed through unchanged.
        super(index, deviceId, adapter);
    }
}
