/*
 * The app's singleton graph: built once in PepperApplication.onCreate from the Application, it
 * injects the application and hands out the authenticated-user DAO and the user data store to code
 * that is not injected.
 */
package com.pelnono.apps.android.app.di;

import android.app.Application;

import com.pelnono.apps.android.app.PepperApplication;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.support.AndroidSupportInjectionModule;
import rt.AuthenticatedUserDao;
import userdata.UserDataStore;

@Singleton
@Component(modules = {AndroidSupportInjectionModule.class, AppModule.class, ViewModelModule.class, ScreensModule.class})
public interface AppComponent {
    AuthenticatedUserDao authenticatedUserDao();

    UserDataStore userDataStore();

    void inject(PepperApplication application);

    @Component.Factory
    interface Factory {
        /**
         * The Application given here is the one that AppModule's providers receive.
         */
        AppComponent create(@BindsInstance Application application);
    }
}
