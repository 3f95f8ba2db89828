/*
 * Holds one loaded plug-in's name together with its Resources and Application, all set once in the
 * constructor.
 */
package com.brarofen.pluginframework;

import android.app.Application;
import android.content.res.Resources;

public class Plugin {

    public final String name;
    public final Resources resources;
    public final Application application;

    public Plugin(String name, Resources resources, Application application) {
        this.name = name;
        this.resources = resources;
        this.application = application;
    }
}
