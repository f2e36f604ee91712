/*
 * Room storage of the countries: SplashActivity writes the server's list with insertAll, and the
 * tests read it back with allCountry.
 */
package app.taltavan.db

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import app.taltavan.data.model.CountryModel

@Dao
interface CountryDao {
    @Query("SELECT * FROM countries")
    suspend fun allCountry(): List<CountryModel>

    /**
     * REPLACE overwrites a country whose code2Digit is already stored, instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(countries: List<CountryModel>)
}

@Database(entities = [CountryModel::class], version = 1, exportSchema = false)
abstract class LocalDB : RoomDatabase() {
    abstract fun countryDao(): CountryDao
}
