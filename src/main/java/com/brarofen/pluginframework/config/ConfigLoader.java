/*
 * Gives the list of plug-in items to load; as a Closeable it can be used in try-with-resources.
 */
package com.brarofen.pluginframework.config;

import java.io.Closeable;
import java.util.List;

public interface ConfigLoader extends Closeable {

    List<PluginItem> loadPlugins();
}
