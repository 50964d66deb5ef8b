/*
 * Defines the single Room database that holds every entity and view the DAOs query, and hands out
 * one shared instance per process. Callers get it through getInstance and reach the tables through
 * the abstract DAO getters, whose bodies Room generates.
 */
package com.pritador.instalib.database

import android.app.Application
import androidx.annotation.Keep
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.pritador.instalib.database.converters.DateConverter
import com.pritador.instalib.database.converters.NotoficationTypeConverter
import com.pritador.instalib.database.models.BlockedUserModel
import com.pritador.instalib.database.models.MediaDeletedCommentModel
import com.pritador.instalib.database.models.NextUserStepModel
import com.pritador.instalib.database.models.StoryRepeatViewerView
import com.pritador.instalib.database.models.UserDashboardDetailView
import com.pritador.instalib.database.models.AppUserModel
import com.pritador.instalib.database.models.EngagedUserBookmarkedModel
import com.pritador.instalib.database.models.EngagedUserModel
import com.pritador.instalib.database.models.InstaUserMetadataModel
import com.pritador.instalib.database.models.MediaCommenterModel
import com.pritador.instalib.database.models.MediaDeletedUserModel
import com.pritador.instalib.database.models.MediaLikerModel
import com.pritador.instalib.database.models.MediaModel
import com.pritador.instalib.database.models.MediaTaggedUsersModel
import com.pritador.instalib.database.models.NotificationEntityModel
import com.pritador.instalib.database.models.StalkerCandidateEntityModel
import com.pritador.instalib.database.models.StoryModel
import com.pritador.instalib.database.models.StoryViewerModel
import com.pritador.instalib.database.models.UserStatsModel

/**
 * The entities and views listed here make up the schema Room validates when the file is opened.
 * Adding, removing or changing any of them therefore needs a higher version number.
 */
@Keep
@Database(
    entities = [AppUserModel::class, EngagedUserModel::class, InstaUserMetadataModel::class, MediaModel::class, StoryModel::class, StoryViewerModel::class, UserStatsModel::class, NotificationEntityModel::class, MediaDeletedUserModel::class, MediaLikerModel::class, MediaCommenterModel::class, MediaTaggedUsersModel::class, EngagedUserBookmarkedModel::class, StalkerCandidateEntityModel::class, MediaDeletedCommentModel::class, BlockedUserModel::class, NextUserStepModel::class],
    views = [UserDashboardDetailView::class, StoryRepeatViewerView::class],
    version = 3
)
/**
 * These converters apply to every entity and DAO in this database. That is how
 * NotificationEntityModel stores its NotificationTypes field as an integer.
 */
@TypeConverters(NotoficationTypeConverter::class, DateConverter::class)
abstract class InstaLibDatabase : RoomDatabase() {
    abstract fun engagedUserDao(): EngagedUserDao
    abstract fun userStatsDao(): UserStatsDao
    abstract fun appUserDao(): AppUserDao?
    abstract fun mediaDao(): MediaDao
    abstract fun storyDao(): StoryDao
    abstract fun notificationDao(): NotificationDao
    abstract fun stalkerCandidateDao(): StalkerCandidateDao
    companion object {
        private const val DB_NAME = "instalib-follower-statistics-db"
        private var INSTANCE: InstaLibDatabase? = null
        private val lock = Any()
        /**
         * The first call builds the database on the file named by DB_NAME; later calls return that
         * instance and ignore their argument. Every call takes the lock, even after the database
         * exists.
         */
        fun getInstance(application: Application): InstaLibDatabase {
            synchronized(lock) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(
                        application,
                        InstaLibDatabase::class.java,
                        DB_NAME
                    ).build()
                }
                // Cannot be null here, because it was either set by an earlier call or assigned
                // just above under the same lock.
                return INSTANCE!!
            }
        }
    }
}
