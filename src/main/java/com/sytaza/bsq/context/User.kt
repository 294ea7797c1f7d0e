package com.sytaza.bsq.context

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate gives one DataStore instance per process for this file.
 */
val Context.LOGIN_PREFS: DataStore<Preferences> by preferencesDataStore(name = "login_prefs")
