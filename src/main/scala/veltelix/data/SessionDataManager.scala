package veltelix.data

abstract class SessionDataManager[Session, DataManager <: SessionDataManager[Session, DataManager]]() extends AbstractDataManager[DataManager] {

  def this(dataManager: DataManager) = {
    this()
    this.initialize(dataManager)
  }

  protected var session: Session = _

  /**
   * Throws when not open. With an external manager it returns that manager's session, not this
   * field.
   */
  def getSession: Session = {
    this.checkOpen()
    if (this.externalDataManager == null) this.session
    else this.externalDataManager.getSession

  }
}
