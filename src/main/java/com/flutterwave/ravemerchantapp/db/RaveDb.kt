/*
 * Builds one Room database file holding the Product and CartItem entities and hands out a single
 * shared instance whose DAO serves both tables; a callback only logs creation and opening.
 */
package com.flutterwave.ravemerchantapp.db

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import android.util.Log

import com.flutterwave.ravemerchantapp.responses.CartItem
import com.flutterwave.ravemerchantapp.responses.Product

@Database(entities = [Product::class, CartItem::class], version = 3)
abstract class RaveDb : RoomDatabase() {

    abstract fun daoAccess(): DaoAccess

    // Single shared instance for multiple calls
    companion object {
        /**
         * Volatile so a value written under the lock is seen by threads that read it without
         * locking.
         */
        @Volatile
        private var INSTANCE: RaveDb? = null

        fun getDatabase(context: Context): RaveDb {
            return INSTANCE ?: synchronized(this) {
                // Uses the application context so no activity is kept alive; a version change with
                // no migration drops and rebuilds the tables, losing stored rows.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    RaveDb::class.java,
                    "rave_db"
                )
                    .fallbackToDestructiveMigration()
                    .addCallback(RoomDatabaseCallback())
                    .build()
                INSTANCE = instance
                instance
            }
        }

        private class RoomDatabaseCallback() : RoomDatabase.Callback() {
            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)
                Log.d("db_open", "true")
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                Log.d("db_create", "true")
            }
        }
    }


}
