/*
 * Room database holding download, downloaded-post and search-history tables, with DAOs for
 * downloads and search history. One instance is built on first use, under a lock, and shared
 * through getInstance.
 */
package com.zendeto.profileanalyzer.database

import android.app.Application

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.zendeto.profileanalyzer.models.DownloadEntity
import com.zendeto.profileanalyzer.models.DownloadedPostEntityModel
import com.zendeto.profileanalyzer.models.SearchHistoryEntityModel

/**
 * Version 1 with no exported schema: if entity definitions change without a version bump and a
 * migration, Room fails to open the database.
 */
@Database(entities = [DownloadEntity::class, DownloadedPostEntityModel::class, SearchHistoryEntityModel::class], version = 1, exportSchema = false)
abstract class FollowerStatisticsDatabase: RoomDatabase() {
    abstract fun downloadDao(): DownloadDao
    abstract fun searchHistoryDao(): SearchHistoryDao

    companion object {
        private const val DB_NAME = "follower-statistics-db"
        /**
         * Holds the single built database; it is private and is assigned only inside the
         * synchronized block below.
         */
        private var INSTANCE: FollowerStatisticsDatabase? = null
        private val lock = Any()

        fun getInstance(application: Application): FollowerStatisticsDatabase {
            // The null check and the build both happen under the lock, so two threads calling at
            // once cannot build two databases.
            synchronized(lock) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(
                        application,
                        FollowerStatisticsDatabase::class.java,
                        DB_NAME
                    ).build()
                }
            }
            // Read after the lock is released; by then it is non-null because the block above
            // either found it set or set it.
            return INSTANCE!!
        }
    }
}
