package veltelix.util

object Assert {
  /**
   * Throws an IllegalArgumentException naming the parameter when value is null.
   */
  def notNull(value: Any, name: String): Unit = {
    if (value == null) throw new IllegalArgumentException(s"$name must not be null")
  }
}
