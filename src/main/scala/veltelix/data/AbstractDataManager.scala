package veltelix.data

import veltelix.util.Assert

/**
 * When an external manager is set, state queries and calls are delegated to it. This instance only
 * undoes what it opened or began itself, as tracked by openInvoked and beginTransactionInvoked.
 */
abstract class AbstractDataManager[T <: DataManager[T]] extends DataManager[T] {

  def this(dataManager: T) = {
    this()
    this.initialize(dataManager)
  }

  protected var externalDataManager: T = _

  protected var openInvoked = false
  protected var beginTransactionInvoked = false

  /**
    * Initialize the Connection as dataManager.
    * The dataManager lifecycle won't be managed by this instance
    *
    * @param dataManager The dataManager to be used
    */
  final override def initialize(dataManager: T): Unit = {
    Assert.notNull(dataManager, "dataManager")
    // Passing the same manager again does nothing, even while open. Swapping in a different one
    // while open throws.
    if (!dataManager.equals(this.externalDataManager)) {
      if (this.isOpen) DataExHelper.throwConnectionOpened()
      this.externalDataManager = dataManager
    }
  }

  protected def isOpenCore: Boolean

  override final def isOpen: Boolean = {
    if (this.externalDataManager == null) this.isOpenCore
    else this.externalDataManager.isOpen
  }

  override final def open(): Unit = this.open(beginTransaction = false)

  /**
    * Opens the connection
    *
    * @param beginTransaction Indicates if a transaction must be started/initialized
    */
  override final def open(beginTransaction: Boolean): Unit = {
    if (!this.isOpen) {
      this.openInvoked = false
      if (this.externalDataManager == null) {
        this.openCore()
      }
      else {
        this.externalDataManager.open(beginTransaction)
        // Reached only when the external manager was closed, so this instance owns that open and
        // close will later close it.
        this.openInvoked = true
      }
      if (beginTransaction && !this.isInTransaction) {
        try this.begin()
        catch {
          case e: Exception =>
            // A failed begin undoes the open just done, then rethrows the original error.
            if (this.isOpen) this.close()
            throw e
        }
      }
    }
  }

  final override def close(): Unit = this.close(commitTransaction = false)

  /**
    * Closes the connection
    *
    * @param commitTransaction Indicates if the transaction must be commit/rollback
    */
  override final def close(commitTransaction: Boolean): Unit = {
    if (this.isOpen) {
      if (this.externalDataManager != null) {
        if (this.openInvoked) {
          this.externalDataManager.close(commitTransaction)
          this.openInvoked = false
        }
      }
      if (this.isInTransaction) {
        if (commitTransaction) this.commit()
        else this.rollback()
      }
      // Cleared after the commit or rollback above, which reach an external transaction only if this
      // instance began it.
      this.beginTransactionInvoked = false
      // Only a self-managed connection is closed here. An external one was closed above only if
      // this instance opened it.
      if (this.externalDataManager == null) this.closeCore()
    }
  }

  /**
    * Throws if the dataManager is not open
    */
  protected def checkOpen(): Unit = {
    if (!this.isOpen) DataExHelper.throwConnectionClosed()
  }

  protected def closeCore(): Unit

  protected def rollbackCore(): Unit

  protected def commitCore(): Unit

  protected def beginCore(): Unit

  protected def isInTransactionCore: Boolean

  /**
    * Request a dataManager rollback
    */
  override final def rollback(): Unit = {
    if (this.isInTransaction) {
      if (this.externalDataManager == null) this.rollbackCore()
      else if (this.beginTransactionInvoked) {
        this.externalDataManager.rollback()
        this.beginTransactionInvoked = false
      }
    }
  }

  /**
    * Request a dataManager commit
    */
  override final def commit(): Unit = {
    if (this.isInTransaction) {
      if (this.externalDataManager == null) this.commitCore()
      else if (this.beginTransactionInvoked) {
        this.externalDataManager.commit()
        this.beginTransactionInvoked = false
      }
    }
  }

  protected def openCore(): Unit

  /**
    * Begins a new transaction
    */
  override final def begin(): Unit = {
    this.checkOpen()
    if (!this.isInTransaction) {
      this.beginTransactionInvoked = false
      if (this.externalDataManager == null) {
        this.beginCore()
      }
      else {
        this.externalDataManager.begin()
        this.beginTransactionInvoked = true
      }
    }
  }

  /**
    *
    * Indicates if a transaction was started
    */
  override final def isInTransaction: Boolean = {
    if (this.externalDataManager == null) this.isInTransactionCore
    else this.externalDataManager.isInTransaction
  }
}
