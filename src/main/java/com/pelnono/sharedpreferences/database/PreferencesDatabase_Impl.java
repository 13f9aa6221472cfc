package com.pelnono.sharedpreferences.database;

import android.content.Context;

import c6.DatabaseCallback;

import h5.i0_2;
import h5.i_2;
import h5.t_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import n5.c_2;
import n5.e_2;

import rt.UserPrivacyChoicesDao;
import rt.AnonymousUserDataDao;
import rt.AuthenticatedUserDao;
import rt.AuthenticatedUserDaoImpl;
import rt.UserActivityCounterDao;

/**
 * Concrete database. Each access object is created lazily, at most once per instance.
 */
@SuppressWarnings("unchecked")
public final class PreferencesDatabase_Impl extends PreferencesDatabase {

    /**
     * volatile, so the unlocked read in each getter sees a fully constructed instance.
     */
    public volatile AnonymousUserDataDao anonymousUserDataDao;

    public volatile AuthenticatedUserDaoImpl authenticatedUserDao;

    public volatile UserActivityCounterDao userActivityCounterDao;

    public volatile UserPrivacyChoicesDao userPrivacyChoicesDao;

    @Override
    public final e_2 g(final i_2 configuration) {
        final i0_2 openCallback = new i0_2(
                configuration,
                new DatabaseCallback(this, 5, 3),
                "6f17d72f033fe0d9a84a25fdec5e4875",
                "fcf9c38923a5c3be03a601809908cfe1"
        );

        final Context context = configuration.a;
        final c_2 helperConfiguration = new c_2(context, configuration.b, openCallback, false, false);

        return configuration.c.c(helperConfiguration);
    }

    @Override
    public final t_2 f() {
        // There are no shadow tables and no views. Two of the four tracked tables are created by
        // the migration classes.
        final HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<>(0);

        return new t_2(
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
    public final List i(final LinkedHashMap autoMigrationSpecs) {
        // No automatic migrations. Schema changes come only from the manual migration classes.
        return Arrays.asList();
    }

    @Override
    public final Set k() {
        return new HashSet<>();
    }

    /**
     * Every access object maps to an empty list, so none of them needs extra converters.
     */
    @Override
    public final Map l() {
        final HashMap<Class<?>, List<Class<?>>> typeConvertersMap = new HashMap<>();

        typeConvertersMap.put(AnonymousUserDataDao.class, Collections.emptyList());
        typeConvertersMap.put(AuthenticatedUserDao.class, Collections.emptyList());
        typeConvertersMap.put(UserActivityCounterDao.class, Collections.emptyList());
        typeConvertersMap.put(UserPrivacyChoicesDao.class, Collections.emptyList());

        return typeConvertersMap;
    }

    @Override
    public final AnonymousUserDataDao getAnonymousUserDataDao() {
        // The first check skips the lock once the object exists. The second check under the lock
        // stops two threads from each creating an instance.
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
