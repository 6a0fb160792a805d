/*
 * Adds a session to a data manager; getSession throws if closed, else returns the external
 * manager's session when one is set, or its own.
 */
package veltelix.data

abstract class SessionDataManager[TSession, TDataManager <: SessionDataManager[TSession, TDataManager]]() extends AbstractDataManager[TDataManager] {

  def this(dataManager: TDataManager) = {
    this()
    this.initialize(dataManager)
  }

  protected var session: TSession = _

  def getSession: TSession = {
    this.checkOpen()
    if (this.externalDataManager == null) this.session
    else this.externalDataManager.getSession

  }
}
