package userdata;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.pelnono.sharedpreferences.database.PreferencesDatabase;

/** What the app keeps of the signed-in user besides the account: the activity counters. */
@Singleton
public class UserDataStore {
    private final PreferencesDatabase database;

    @Inject
    public UserDataStore(PreferencesDatabase database) {
        this.database = database;
    }

    public void clear() {
        // Only the activity counters are removed; the account is not touched here.
        database.getUserActivityCounterDao().deleteAll();
    }
}
