/*
 * Stand-in for the JSPF plugin framework (net.xeoh.plugins), which no package registry serves.
 * Own code, written from Twine's calls; only the members that Twine and its plugins use.
 */
package net.xeoh.plugins.base;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.xeoh.plugins.base.annotations.Capabilities;
import net.xeoh.plugins.base.annotations.PluginImplementation;
import net.xeoh.plugins.base.options.getplugin.OptionCapabilities;

/**
 * Finds, instantiates and hands out plugins: concrete classes that implement Plugin and carry
 * the PluginImplementation annotation.
 */
public class PluginManager {

    /** Class path URI that stands for every entry of the JVM's own class path. */
    private static final String CLASSPATH_SCHEME = "classpath";
    /** How the annotation is named inside a class file; classes without it are never loaded. */
    private static final byte[] MARKER = ("L" + PluginImplementation.class.getName().replace('.', '/') + ";")
            .getBytes(StandardCharsets.UTF_8);

    private final List<Plugin> plugins = new ArrayList<Plugin>();
    private final Set<String> loadedClassNames = new HashSet<String>();

    /**
     * Loads the plugins of a folder (every jar in it), of a single jar, or, for classpath://*, of
     * every entry of the class path.
     */
    public void addPluginsFrom(URI source) {
        if (CLASSPATH_SCHEME.equals(source.getScheme())) {
            ClassLoader loader = PluginManager.class.getClassLoader();
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (!entry.isEmpty()) {
                    addPluginsFromLocation(new File(entry), loader);
                }
            }
            return;
        }
        File location = new File(source);
        File[] jars = location.isDirectory()
                ? location.listFiles((dir, name) -> name.toLowerCase().endsWith(".jar"))
                : new File[] {location};
        if (jars == null) {
            return;
        }
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()},
                        PluginManager.class.getClassLoader());
                addPluginsFromLocation(jar, loader);
            } catch (MalformedURLException ex) {
                System.err.println("Skipping plugin jar " + jar + ": " + ex);
            }
        }
    }

    /**
     * @return the loaded plugins that are instances of the given type.
     */
    public <P extends Plugin> Collection<P> getPlugins(Class<P> pluginType) {
        List<P> result = new ArrayList<P>();
        for (Plugin plugin : plugins) {
            if (pluginType.isInstance(plugin)) {
                result.add(pluginType.cast(plugin));
            }
        }
        return result;
    }

    /**
     * @return the first loaded plugin of the given type whose capabilities include all the
     *         requested ones, or null.
     */
    public <P extends Plugin> P getPlugin(Class<P> pluginType, OptionCapabilities option) {
        List<String> wanted = Arrays.asList(option.getCapabilities());
        for (P plugin : getPlugins(pluginType)) {
            if (capabilitiesOf(plugin).containsAll(wanted)) {
                return plugin;
            }
        }
        return null;
    }

    private static List<String> capabilitiesOf(Plugin plugin) {
        for (Method method : plugin.getClass().getMethods()) {
            if (method.isAnnotationPresent(Capabilities.class) && method.getParameterCount() == 0) {
                try {
                    return Arrays.asList((String[]) method.invoke(plugin));
                } catch (ReflectiveOperationException | ClassCastException ex) {
                    System.err.println("Couldn't read the capabilities of " + plugin + ": " + ex);
                }
            }
        }
        return new ArrayList<String>();
    }

    private void addPluginsFromLocation(File location, ClassLoader loader) {
        try {
            if (location.isDirectory()) {
                Path root = location.toPath();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String name = root.relativize(file).toString().replace(File.separatorChar, '/');
                        if (name.endsWith(".class")) {
                            try (InputStream in = Files.newInputStream(file)) {
                                addPluginClass(name, in, loader);
                            }
                        }
                    }
                }
            } else if (location.isFile() && location.getName().toLowerCase().endsWith(".jar")) {
                try (JarFile jar = new JarFile(location)) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        if (entry.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                addPluginClass(entry.getName(), in, loader);
                            }
                        }
                    }
                }
            }
        } catch (IOException ex) {
            System.err.println("Skipping plugin location " + location + ": " + ex);
        }
    }

    private void addPluginClass(String classFileName, InputStream classFile, ClassLoader loader) throws IOException {
        String className = classFileName.substring(0, classFileName.length() - ".class".length()).replace('/', '.');
        if (loadedClassNames.contains(className) || !contains(classFile.readAllBytes(), MARKER)) {
            return;
        }
        try {
            Class<?> candidate = Class.forName(className, false, loader);
            if (Plugin.class.isAssignableFrom(candidate)
                    && candidate.isAnnotationPresent(PluginImplementation.class)
                    && !candidate.isInterface()
                    && !Modifier.isAbstract(candidate.getModifiers())) {
                // Only the no-argument constructor runs here; real JSPF also fills @InjectPlugin
                // fields and calls @Init methods, which this stub never does.
                plugins.add((Plugin) candidate.getDeclaredConstructor().newInstance());
                loadedClassNames.add(className);
            }
        } catch (ReflectiveOperationException | LinkageError ex) {
            System.err.println("Skipping plugin class " + className + ": " + ex);
        }
    }

    private static boolean contains(byte[] data, byte[] marker) {
        outer:
        for (int i = 0; i <= data.length - marker.length; i++) {
            for (int j = 0; j < marker.length; j++) {
                if (data[i + j] != marker[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
