/*
 * Supplies a fixed one-item list for the plugin APK bundled in the host assets; close has nothing
 * to release.
 */
package com.brarofen.mariosdk.plugin.api.config;

import com.brarofen.pluginframework.config.ConfigLoader;
import com.brarofen.pluginframework.config.PluginItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BuiltinConfigLoader implements ConfigLoader {

    @Override
    public List<PluginItem> loadPlugins() {
        List<PluginItem> items = new ArrayList<PluginItem>();

        PluginItem item = new PluginItem();
        item.name = "mario-sdk-plugin";
        item.version = 306;
        item.uri = "file:///android_assets/mario-sdk-plugin.apk";
        // Non-degradable, so it is installed only when no copy exists or the installed version is
        // below 306.
        item.canDegrade = false;
        items.add(item);

        return items;
    }

    @Override
    public void close() throws IOException {

    }

}
