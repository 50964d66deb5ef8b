/*
 * Upgrades schema version 2 to 3 by adding the _enqueue_action column to the requests table.
 */
package com.tonyodev.fetch2.database.migrations

import androidx.sqlite.db.SupportSQLiteDatabase
import com.tonyodev.fetch2.EnqueueAction

class Migration2To3 : Migration(2, 3) {

    override fun migrate(database: SupportSQLiteDatabase)  {
        database.apply {
            // SQLite needs a default to add a NOT NULL column, and that default also fills every
            // existing row with REPLACE_EXISTING's value.
            execSQL("ALTER TABLE 'requests' ADD COLUMN '_enqueue_action' INTEGER NOT NULL DEFAULT ${EnqueueAction.REPLACE_EXISTING.value}")
        }
    }

}
