/*
 * Enumeration of state codes; its only value is INTERNAL_ERROR, which InternalException carries.
 */
package veltelix.util

object State extends Enumeration {
  val INTERNAL_ERROR = Value
}
