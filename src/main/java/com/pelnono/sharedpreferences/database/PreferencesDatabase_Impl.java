/*
 * Room database implementation over four tables. It builds the SQLite open helper from the given
 * configuration and registers those tables with the invalidation tracker. It creates one DAO of
 * each kind on first request. Each DAO getter uses double-checked locking on this instance, with
 * volatile fields so a DAO built by one thread is seen fully constructed by others. clearAllTables
 * empties all four tables in one transaction. No auto-migrations, auto-migration specs or type
 * converters are declared.
 */
package com.pelnono.sharedpreferences.database;

import android.content.Context;

import c6.DatabaseCallback;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rt.UserPrivacyChoicesDao;
import rt.AnonymousUserDataDao;
import rt.AuthenticatedUserDao;
import rt.AuthenticatedUserDaoImpl;
import rt.UserActivityCounterDao;

@SuppressWarnings("unchecked")
public final class PreferencesDatabase_Impl extends PreferencesDatabase {

    /**
     * Volatile so the unlocked null check in the getter reads a fully constructed DAO written by
     * another thread.
     */
    public volatile AnonymousUserDataDao anonymousUserDataDao;

    public volatile AuthenticatedUserDaoImpl authenticatedUserDao;

    public volatile UserActivityCounterDao userActivityCounterDao;

    public volatile UserPrivacyChoicesDao userPrivacyChoicesDao;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
        // The callback is bound to this database; the strings are passed to Room as given.
        final RoomOpenHelper openCallback = new RoomOpenHelper(
                configuration,
                new DatabaseCallback(this, 5, 3),
                "6f17d72f033fe0d9a84a25fdec5e4875",
                "fcf9c38923a5c3be03a601809908cfe1"
        );

        final Context context = configuration.context;
        final SupportSQLiteOpenHelper.Configuration helperConfiguration = new SupportSQLiteOpenHelper.Configuration(context, configuration.name, openCallback, false, false);

        // The configured factory, not this class, decides what helper object is actually created.
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Both maps are empty: no shadow tables and no views, so only the four named tables
        // produce change notifications.
        final HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<>(0);

        return new InvalidationTracker(
                this,
                shadowTablesMap,
                viewTables,
                "anonymous_user_data",
                "authenticated_user",
                "user_activity_counter",
                "user_privacy_choices"
        );
    }

    @Override
    public final List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // An empty list means no automatic migration steps come from this database.
        return Arrays.asList();
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> typeConvertersMap = new HashMap<>();

        // Each DAO maps to an empty list, so none of them needs a type converter supplied at build
        // time.
        typeConvertersMap.put(AnonymousUserDataDao.class, Collections.emptyList());
        typeConvertersMap.put(AuthenticatedUserDao.class, Collections.emptyList());
        typeConvertersMap.put(UserActivityCounterDao.class, Collections.emptyList());
        typeConvertersMap.put(UserPrivacyChoicesDao.class, Collections.emptyList());

        return typeConvertersMap;
    }

    @Override
    public void clearAllTables() {
        // Room's check throws when called on the main thread, since these deletes can block.
        super.assertNotMainThread();
        // The writable database is opened before the transaction, so a failure to open leaves
        // nothing begun.
        final androidx.sqlite.db.SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            database.execSQL("DELETE FROM `anonymous_user_data`");
            database.execSQL("DELETE FROM `authenticated_user`");
            database.execSQL("DELETE FROM `user_activity_counter`");
            database.execSQL("DELETE FROM `user_privacy_choices`");
            // Success is marked only after all four DELETEs; if any throws, endTransaction in
            // finally rolls back, so no table is left half cleared.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public final AnonymousUserDataDao getAnonymousUserDataDao() {
        // Fast path without locking once the DAO exists. The second check inside the lock stops
        // two threads that both saw null from building two instances.
        if (anonymousUserDataDao != null) {
            return anonymousUserDataDao;
        } else {
            synchronized (this) {
                if (anonymousUserDataDao == null) {
                    anonymousUserDataDao = new AnonymousUserDataDao(this);
                }

                return this.anonymousUserDataDao;
            }
        }
    }

    @Override
    public final AuthenticatedUserDao getAuthenticatedUserDao() {
        // The field holds the implementation class, returned under the DAO type.
        if (authenticatedUserDao != null) {
            return authenticatedUserDao;
        } else {
            synchronized (this) {
                if (authenticatedUserDao == null) {
                    authenticatedUserDao = new AuthenticatedUserDaoImpl(this);
                }

                return this.authenticatedUserDao;
            }
        }
    }

    @Override
    public final UserActivityCounterDao getUserActivityCounterDao() {
        // Same lazy, lock-guarded creation as the getters above.
        if (userActivityCounterDao != null) {
            return userActivityCounterDao;
        } else {
            synchronized (this) {
                if (userActivityCounterDao == null) {
                    userActivityCounterDao = new UserActivityCounterDao(this);
                }

                return this.userActivityCounterDao;
            }
        }
    }

    @Override
    public final UserPrivacyChoicesDao getUserPrivacyChoicesDao() {
        if (userPrivacyChoicesDao != null) {
            return userPrivacyChoicesDao;
        } else {
            synchronized (this) {
                if (userPrivacyChoicesDao == null) {
                    userPrivacyChoicesDao = new UserPrivacyChoicesDao(this);
                }

                return this.userPrivacyChoicesDao;
            }
        }
    }

}
