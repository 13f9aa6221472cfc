package com.pelnono.database;

import androidx.room.Dao;

/** The pending intents of shown notifications; nothing is kept in it yet. */
@Dao
public interface PendingIntentDao {
}
