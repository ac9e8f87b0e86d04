/*
 * Stand-in for the JSPF plugin framework (net.xeoh.plugins), which no package registry serves.
 * Own code, written from Twine's calls; only the members that Twine and its plugins use.
 */
package net.xeoh.plugins.base.util;

import java.util.Collection;

import net.xeoh.plugins.base.Plugin;
import net.xeoh.plugins.base.PluginManager;

public class PluginManagerUtil {

    private final PluginManager pluginManager;

    public PluginManagerUtil(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    /**
     * @return every loaded plugin that is an instance of the given type, in loading order.
     */
    public <P extends Plugin> Collection<P> getPlugins(Class<P> pluginType) {
        return pluginManager.getPlugins(pluginType);
    }
}
