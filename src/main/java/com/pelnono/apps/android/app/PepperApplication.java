package com.pelnono.apps.android.app;

import android.app.Application;

import androidx.work.Configuration;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.batch.android.Batch;
import com.google.firebase.FirebaseApp;
import com.pelnono.apps.android.app.di.AppComponent;
import com.pelnono.apps.android.app.di.DaggerAppComponent;
import com.pelnono.database.PepperDatabase;

import javax.inject.Inject;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;
import rt.AuthenticatedUserDao;

/**
 * Builds the injection component and the app's database, starts Firebase with the project
 * settings in res/values/firebase.xml, Adjust and Batch (all three point at no real project), and
 * the start-up services (StartupServices).
 */
public class PepperApplication extends Application implements HasAndroidInjector, Configuration.Provider {
    /**
     * Set in onCreate and null until then, like component and database.
     */
    public static PepperApplication instance;
    public static AppComponent component;
    public static PepperDatabase database;

    @Inject
    DispatchingAndroidInjector<Object> androidInjector;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
        // Must come before the component is built, because AppModule's notificationTracker reads
        // this static field.
        database = PepperDatabase.create(this);
        component = DaggerAppComponent.factory().create(this);
        // Fills androidInjector, which androidInjector() then hands to each screen that asks to be
        // injected.
        component.inject(this);
        Adjust.onCreate(new AdjustConfig(this, "000000000000", AdjustConfig.ENVIRONMENT_SANDBOX));
        Batch.start(this, "OFFLINE");
        // Runs last, and it also enqueues work, which makes WorkManager start on demand with
        // getWorkManagerConfiguration.
        StartupServices.start(this);
    }

    /** WorkManager starts on demand with this (library manifests are not merged, so not at start). */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /**
     * Goes through the component, so it only works after onCreate.
     */
    public AuthenticatedUserDao getAuthenticatedUserDao() {
        return component.authenticatedUserDao();
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }
}
