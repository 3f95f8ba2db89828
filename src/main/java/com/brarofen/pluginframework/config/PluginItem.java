/*
 * Describes one plug-in as a mutable record; toString shows it as name(version, uri).
 */
package com.brarofen.pluginframework.config;

public class PluginItem {

    public String name;
    public int version;
    public String uri;
    public boolean canDegrade;

    @Override
    public String toString() {
        return name + "(" + version + ", " + uri + ")";
    }
}
