package com.pelnono.apps.android.app;

import android.app.Application;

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
 * Builds the injection component and the app's database, and starts Firebase with the project
 * settings in res/values/firebase.xml (they point at no real project).
 */
public class PepperApplication extends Application implements HasAndroidInjector {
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
        database = PepperDatabase.create(this);
        component = DaggerAppComponent.factory().create(this);
        component.inject(this);
    }

    public AuthenticatedUserDao getAuthenticatedUserDao() {
        return component.authenticatedUserDao();
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }
}
