package com.pelnono.sharedpreferences.database;

import h5.e0_2;

import rt.UserPrivacyChoicesDao;
import rt.AnonymousUserDataDao;
import rt.AuthenticatedUserDao;
import rt.UserActivityCounterDao;

/**
 * Database of preference tables. Each getter returns the access object for one table.
 */
public abstract class PreferencesDatabase extends e0_2 {

    public abstract AnonymousUserDataDao getAnonymousUserDataDao();

    public abstract AuthenticatedUserDao getAuthenticatedUserDao();

    public abstract UserActivityCounterDao getUserActivityCounterDao();

    public abstract UserPrivacyChoicesDao getUserPrivacyChoicesDao();

}
