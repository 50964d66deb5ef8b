/*
 * Room type converter between Date and epoch milliseconds; null stays null in both directions.
 */
package com.pritador.instalib.database.converters

import androidx.room.TypeConverter
import java.util.Date

/**
 * Lets Room persist Date as milliseconds.
 */
class DateConverter {
    @TypeConverter
    fun fromDate(value: Date?): Long? = value?.time

    @TypeConverter
    fun toDate(value: Long?): Date? = value?.let { Date(it) }
}
