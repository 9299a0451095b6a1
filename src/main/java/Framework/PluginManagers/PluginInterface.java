package Framework.PluginManagers;

import Framework.FrameworkInterface;

/** A plug-in the framework loads from its settings file */
public interface PluginInterface
{
    /**
     * Returning false keeps the plug-in out of the framework's list.
     */
    boolean init(String pluginwwn, FrameworkInterface frameworkInterface);

    PluginInfo getPluginInfo();

    boolean processCommand(PluginDataInfo pluginDataInfo);

    void shutdown();
}
