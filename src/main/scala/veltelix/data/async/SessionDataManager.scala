/*
 * Adds a protected session field, null until set, to the async data manager.
 */
package veltelix.data.async

import scala.concurrent.ExecutionContext

abstract class SessionDataManager[TSession, TDataManager <: SessionDataManager[TSession, TDataManager]]()(implicit ec: ExecutionContext) extends AbstractDataManager[TDataManager] {
  /**
   * Attaches the external manager through use, which throws if this one is open.
   */
  def this(dataManager: TDataManager)(implicit ec: ExecutionContext) {
    this()
    this.use(dataManager)
  }

  protected var session: TSession = _
}
