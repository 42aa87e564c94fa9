/*
 * Supplies a config URL to lazy delegates: index 0 gives apiUrl and 1 gives userUrl, each after
 * ensureConfigured. Any other index throws.
 */
package app.conference

import pl.elnobex.mkonferencja.MKApp

internal class ConfigUrlProvider(private val index: Int) : () -> String {
  override fun invoke(): String = when(index) {
    0 -> MKApp.instance!!.config.let {
      it.ensureConfigured()
      it.apiUrl
    }
    1 -> MKApp.instance!!.config.let {
      it.ensureConfigured()
      it.userUrl
    }
    else -> throw NullPointerException()
  }
}
