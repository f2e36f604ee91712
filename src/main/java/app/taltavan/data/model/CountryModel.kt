/*
 * A countries table row keyed by code2Digit, so inserting the same code again replaces the row.
 */
package app.taltavan.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "countries")
data class CountryModel(
    @PrimaryKey val code2Digit: String,
    val dialingCode: String,
    val flagUrl: String?,
    val maxMobileNumberLength: Int?,
    val minMobileNumberLength: Int?
)
