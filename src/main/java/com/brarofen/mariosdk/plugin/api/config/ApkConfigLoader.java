/*
 * Reuses BuiltinConfigLoader's items and overwrites each item's version and uri with the values
 * given to the constructor.
 */
package com.brarofen.mariosdk.plugin.api.config;

import com.brarofen.pluginframework.config.PluginItem;

import java.util.List;

/** The built-in plug-in item, taken instead from a newer APK at uri. */
public class ApkConfigLoader extends BuiltinConfigLoader {

    private final int versionCode;
    private final String uri;

    public ApkConfigLoader(int versionCode, String uri) {
        this.versionCode = versionCode;
        this.uri = uri;
    }

    @Override
    public List<PluginItem> loadPlugins() {
        List<PluginItem> items = super.loadPlugins();
        // Every item returned by the parent gets the same version and uri.
        for (PluginItem item : items) {
            item.version = versionCode;
            item.uri = uri;
        }
        return items;
    }
}
