/*
 * Starts the plugin framework from a config source: it creates the manager, reads the plugin list,
 * installs the items whose installed copy needs replacing, then starts every listed item. The
 * loader is closed right after reading, even if reading throws. An install that fails with an I/O
 * or signature error is printed and skipped. The later start then uses any older copy, or throws
 * if none exists.
 */
package com.brarofen.pluginframework;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.brarofen.pluginframework.util.StreamUtils;
import com.brarofen.pluginframework.config.ConfigLoader;
import com.brarofen.pluginframework.config.PluginItem;
import com.brarofen.pluginframework.config.PluginType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PluginFrameworkInitor {

    public static void init(Context context, ConfigLoader configLoader, PluginType pluginType) {
        // The manager must exist before the filter and install loops call getInstance.
        PluginManager.init(context, pluginType);
        List<PluginItem> items;
        try {
            items = configLoader.loadPlugins();
        } finally {
            StreamUtils.close(configLoader);
        }

        // 安装
        for (PluginItem item : filterPluginsToInstall(items)) {
            System.out.println("install plugin is = " + item.name);

            InputStream in = null;
            try {
                in = openPluginStream(context, Uri.parse(item.uri));
                PluginManager.getInstance().install(item.name, in);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (PluginManager.PluginVerifyException e) {
                e.printStackTrace();
            } finally {
                StreamUtils.close(in);
            }
        }

        // 启动
        for (PluginItem item : items) {
            // Starts all listed items, including ones already installed and skipped above.
            System.out.println("start plugin is = " + item.name);
            PluginManager.getInstance().start(item.name);
        }
    }

    private static List<PluginItem> filterPluginsToInstall(List<PluginItem> items) {
        List<PluginItem> target = new ArrayList<PluginItem>();

        for (PluginItem item : items) {
            int installedVersion = PluginManager.getInstance().getPluginVersionCode(item.name);
            // Example with installed 310 and item 306: a degradable item is reinstalled to go back
            // to 306, while a non-degradable one is kept. An absent file reads as -1 and is
            // installed either way.
            if (item.canDegrade) {
                if (installedVersion != item.version) {
                    target.add(item);
                }
            } else {
                if (installedVersion < item.version) {
                    target.add(item);
                }
            }
        }

        Log.v("PluginFrameworkInitor", "need install plugins:" + target);

        return target;
    }

    private static InputStream openPluginStream(Context context, Uri uri) throws IOException {
        InputStream in = null;
        // Asset paths drop the /android_assets/ prefix before opening; any non-file scheme returns
        // null.
        if ("file".equals(uri.getScheme())) {
            String path = uri.getPath();
            if (path.startsWith("/android_assets/")) {
                String assetsPath = path.substring("/android_assets/".length());
                in = context.getAssets().open(assetsPath);
            } else {
                in = new FileInputStream(path);
            }
        }

        return in;
    }
}
