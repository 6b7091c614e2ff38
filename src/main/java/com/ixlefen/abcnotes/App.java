/*
 * Application subclass that, when the app starts, stores itself in a static field and builds one
 * event bus and one database helper, which other code reaches through getInstance() and the two
 * getters.
 */
package com.ixlefen.abcnotes;

import android.app.Application;

import com.ixlefen.abcnotes.db.DatabaseHelper;
import com.ixlefen.abcnotes.util.bus.RxBus;

public class App extends Application {
    private RxBus bus;
    private DatabaseHelper dbHelper;
    private static App singleton;

    public static App getInstance() {
        return singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this line has run.
        singleton = this;
        bus = new RxBus();
        dbHelper = new DatabaseHelper(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        dbHelper.close();
        super.onTerminate();
    }

    public RxBus getBus() {
        return bus;
    }

    public DatabaseHelper getDbHelper() {
        return dbHelper;
    }
}
