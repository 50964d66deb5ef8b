// Stand-in for Fetch2's database migration base (androidx.tonyodev.fetch2:xfetch2 3.1.x, not served here),
// in the package the app's Migration2To3 names: a Room migration.
package com.tonyodev.fetch2.database.migrations

abstract class Migration(startVersion: Int, endVersion: Int) : androidx.room.migration.Migration(startVersion, endVersion)
