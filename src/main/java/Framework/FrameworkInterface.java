package Framework;

import Framework.PluginManagers.PluginDataInfo;

import java.io.IOException;

/**
 * What the framework offers its plug-ins: command 4099 delivers the data to the console
 * (or plug-in) named by the receiver WWN; false when it cannot be reached.
 */
public interface FrameworkInterface
{
    /**
     * Other commands are answered as a console's request would be, the reply replacing data's
     * buffer.
     */
    boolean ProcessCommand(int command, PluginDataInfo data) throws IOException;
}
