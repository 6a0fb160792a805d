/*
 * Throws UnsupportedOperationException from a helper typed Nothing, so it fits any expression.
 */
package veltelix.exceptions

object ExHelper {
  def throwUnsupportedOperation(): Nothing = throw new UnsupportedOperationException()
}
