/*
 * Declares how the single stored app configuration record is saved and loaded.
 */
package com.callavia.android.db.dao;

import com.callavia.android.db.model.AppConfig;

public interface AppConfigDao {

    void setConfig(AppConfig config);

    AppConfig getConfig();
}
