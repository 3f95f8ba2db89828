/*
 * Lists the two plug-in kinds, SDK_USE and P4_USE.
 */
package com.brarofen.pluginframework.config;

public enum PluginType {
    SDK_USE,
    P4_USE
}
