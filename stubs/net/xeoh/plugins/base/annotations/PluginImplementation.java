/*
 * Stand-in for the JSPF plugin framework (net.xeoh.plugins), which no package registry serves.
 * Own code, written from Twine's calls; only the members that Twine and its plugins use.
 */
package net.xeoh.plugins.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a concrete class as a plugin implementation that the PluginManager instantiates.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PluginImplementation {
}
