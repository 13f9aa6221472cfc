package com.pelnono.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Map;

import contract.PepperContract;

import notificationmodel.TrackedNotification;
import notifications.NotificationTracker;

/**
 * The app's database: the tracked notifications, and the local cache of API data (the tables of
 * contract.PepperContract, created with the database and served by provider.PepperProvider).
 */
@Database(entities = {TrackedNotification.class}, version = 1, exportSchema = false)
public abstract class PepperDatabase extends RoomDatabase {

    public abstract NotificationTracker notificationTracker();

    public abstract PendingIntentDao pendingIntentDao();

    public static PepperDatabase create(Context context) {
        // The PepperContract tables are not Room entities, so Room neither creates nor migrates
        // them.
        return Room.databaseBuilder(context, PepperDatabase.class, "pepper.db").addCallback(new Callback() {
            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // Runs on every open, not only on create, so a table added to TABLES also appears
                // in an existing database. IF NOT EXISTS makes repeats harmless but leaves the
                // columns of an existing table unchanged.
                for (Map.Entry<String, String> table : PepperContract.TABLES.entrySet()) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + table.getKey() + " (" + table.getValue() + ")");
                }
            }
        }).build();
    }
}
