/*
 * Helpers shared by the controller tests: login starts the framework once and logs in with full
 * access to the first server found, and the lookup helpers walk that server's adapters, drives and
 * virtual disks, failing the test when none matches. Each operation wraps an opcode and parameter
 * in an OperationDetails and reads the parameter back afterwards. config reads a configuration
 * with opcode 0, and restore writes one back with opcodes 2 and 1.
 */
package RalviNex;

import static org.junit.jupiter.api.Assertions.*;

import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASLogical.SASLogicalDrive;
import RalviNex.SASPhysical.SASPhysicalDrive;

import java.util.function.BooleanSupplier;

/** The simulated controllers of stubs/controllers, reached through a logged-in kernel. */
class Controllers
{
    static SASServer login() throws Exception
    {
        FrameworkFixture.start();
        SASServer server = RalviNex.getInstance("127.0.0.1").queryServerList()[0];
        server.login("admin", "admin123", SASServer.FULL_ACCESS);
        return server;
    }

    static SASAdapter adapter(SASServer server, byte type)
    {
        for (SASAdapter adapter : server.getAdapterList())
            if (adapter.getAdapterType() == type)
                return adapter;
        // fail always throws, so this return only satisfies the compiler; its generic result type
        // lets it stand as an SASAdapter.
        return fail("no adapter of type " + type);
    }

    static SASPhysicalDrive drive(SASAdapter adapter, int deviceId) throws Exception
    {
        // The list is untyped, so each element is cast to SASPhysicalDrive before its id is
        // compared.
        for (Object drive : adapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_PHYSICAL_DISKS))
            if (((SASPhysicalDrive)drive).getDeviceId() == deviceId)
                return (SASPhysicalDrive)drive;
        return fail("no drive " + deviceId);
    }

    static SASLogicalDrive virtualDisk(SASAdapter adapter, int target) throws Exception
    {
        for (Object ld : adapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_LOGICAL_DEVICE))
            if (((SASLogicalDrive)ld).getID() == target)
                return (SASLogicalDrive)ld;
        return fail("no virtual disk " + target);
    }

    /** Runs an operation and answers what it left as parameter */
    static Object fire(ISASObject object, int opcode, Object param) throws Exception
    {
        OperationDetails operation = new OperationDetails(opcode, param);
        object.fireOperation(operation);
        // The operation may replace its parameter, so the result is read from the same object
        // after the call.
        return operation.getParam();
    }

    static Object fireConfig(SASAdapter adapter, int opcode, Object param) throws Exception
    {
        OperationDetails operation = new OperationDetails(opcode, param);
        adapter.fireConfigOperation(operation);
        return operation.getParam();
    }

    static MR_CONFIG_DATA config(SASAdapter adapter) throws Exception
    {
        return (MR_CONFIG_DATA)fireConfig(adapter, 0, null);
    }

    /** Puts back a configuration read before: clear, then add it */
    static void restore(SASAdapter adapter, MR_CONFIG_DATA saved) throws Exception
    {
        fireConfig(adapter, 2, null);
        fireConfig(adapter, 1, saved);
    }

    static void waitFor(BooleanSupplier condition) throws Exception
    {
        // Polls up to 100 times, 100 ms apart (about ten seconds), and stops early once the
        // condition holds; the final assert turns a timeout into a test failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    static int failure(org.junit.jupiter.api.function.Executable operation)
    {
        // Passes only when the operation throws VKOperationFailedException, and yields its code so
        // a test can compare it with an expected value.
        return assertThrows(KernelExceptions.VKOperationFailedException.class, operation).GetErrorCode();
    }
}
