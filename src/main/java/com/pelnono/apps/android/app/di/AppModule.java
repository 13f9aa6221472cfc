/*
 * Provides a singleton Room preferences database with its DAO, and the notification tracker from
 * the app database that PepperApplication creates.
 */
package com.pelnono.apps.android.app.di;

import android.app.Application;

import androidx.room.Room;

import com.pelnono.sharedpreferences.database.PreferencesDatabase;
import com.pelnono.sharedpreferences.database.migration.MigrationFrom2To3;
import com.pelnono.sharedpreferences.database.migration.MigrationFrom3To4;
import com.pelnono.sharedpreferences.database.migration.MigrationFrom4To5;

import javax.inject.Singleton;

import com.pelnono.apps.android.app.PepperApplication;

import dagger.Module;
import dagger.Provides;
import notifications.NotificationTracker;
import rt.AuthenticatedUserDao;

@Module
public class AppModule {

    @Provides
    @Singleton
    public static PreferencesDatabase preferencesDatabase(Application application) {
        // The three migrations chain, so a stored database at version 2 runs all of them in turn
        // to reach version 5.
        return Room.databaseBuilder(application, PreferencesDatabase.class, "preferences.db")
                .addMigrations(new MigrationFrom2To3(), new MigrationFrom3To4(), new MigrationFrom4To5()).build();
    }

    @Provides
    static NotificationTracker notificationTracker() {
        // Reads the static field, which onCreate sets before it builds the component; the binding
        // is unscoped, so each injection asks the database again.
        return PepperApplication.database.notificationTracker();
    }

    @Provides
    static AuthenticatedUserDao authenticatedUserDao(PreferencesDatabase database) {
        return database.getAuthenticatedUserDao();
    }
}
