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
 * Marks a public no-argument method of a plugin that returns its capabilities as a String[],
 * for example "pluginName:My Plugin".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Capabilities {
}
