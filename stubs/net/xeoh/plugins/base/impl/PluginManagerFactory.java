/*
 * Stand-in for the JSPF plugin framework (net.xeoh.plugins), which no package registry serves.
 * Own code, written from Twine's calls; only the members that Twine and its plugins use.
 */
package net.xeoh.plugins.base.impl;

import net.xeoh.plugins.base.PluginManager;

public class PluginManagerFactory {

    public static PluginManager createPluginManager() {
        return new PluginManager();
    }
}
