package veltelix.util

import java.util.ResourceBundle

object ResourceHelper {
  /**
   * Returns the string stored under key in the properties resource on the classpath.
   */
  def getString(resource: String, key: String): String = ResourceBundle.getBundle(resource).getString(key)
}
