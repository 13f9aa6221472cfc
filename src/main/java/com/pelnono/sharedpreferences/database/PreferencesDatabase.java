/*
 * Declares the abstract Room database with four getters, each returning a data-access object;
 * PreferencesDatabase_Impl implements them and creates each one lazily on first call.
 */
package com.pelnono.sharedpreferences.database;

import androidx.room.RoomDatabase;

import rt.UserPrivacyChoicesDao;
import rt.AnonymousUserDataDao;
import rt.AuthenticatedUserDao;
import rt.UserActivityCounterDao;

public abstract class PreferencesDatabase extends RoomDatabase {

    public abstract AnonymousUserDataDao getAnonymousUserDataDao();

    public abstract AuthenticatedUserDao getAuthenticatedUserDao();

    public abstract UserActivityCounterDao getUserActivityCounterDao();

    public abstract UserPrivacyChoicesDao getUserPrivacyChoicesDao();

}
