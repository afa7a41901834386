/*
 * Single shared constant for the base address used across the app.
 */
package eu.telrelin.app

object Constants {
    const val BASE_URL = "https://www.shop.example"
}
