/*
 * Matches the stored ipDetails JSON, such as {"countryCode":"IN"}.
 */
package app.taltavan.data.model

data class IPModel(val countryCode: String)
