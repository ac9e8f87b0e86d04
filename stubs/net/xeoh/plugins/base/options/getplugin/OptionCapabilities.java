/*
 * Stand-in for the JSPF plugin framework (net.xeoh.plugins), which no package registry serves.
 * Own code, written from Twine's calls; only the members that Twine and its plugins use.
 */
package net.xeoh.plugins.base.options.getplugin;

/**
 * The capabilities a plugin must all have to be returned by PluginManager.getPlugin.
 */
public class OptionCapabilities {

    private final String[] capabilities;

    public OptionCapabilities(String... capabilities) {
        this.capabilities = capabilities;
    }

    public String[] getCapabilities() {
        return capabilities;
    }
}
