package Services;

/**
 * These values must match the ones the framework itself uses.
 */
public interface CommonConstants
{
    /** TCP port the framework service listens on */
    int FRAMEWORK_PORT = 3071;
    /** Framework command that delivers data to a console */
    int DELIVER_TO_CLIENT = 4099;
}
