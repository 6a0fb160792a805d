package veltelix.data.async

import scala.concurrent.{ExecutionContext, Future}
import veltelix.data.DataExHelper
import veltelix.util.Assert

/**
 * The lock is held only while choosing and starting the work. Core operations run later in a
 * Future on ec, outside the lock.
 */
abstract class AbstractDataManager[T <: DataManager[T]]()(implicit ec: ExecutionContext) extends DataManager[T] {

  def this(dataManager: T)(implicit ec:ExecutionContext) = {
    this()
    this.use(dataManager)
  }

  protected var externalDataManager: T = _

  protected var openInvoked = false
  private var pendingOpen: Future[_] = _

  /**
    * Initialize the Connection as dataManager. The returned object is the one to be used.
    * The dataManager lifecycle won't be managed by this instance
    *
    * @param dataManager The dataManager to be used
    */
  override final def use(dataManager: T): this.type = {
    this.synchronized {
      Assert.notNull(dataManager, "dataManager")
      if (!dataManager.equals(this.externalDataManager)) {
        if (this.isOpen) DataExHelper.throwConnectionOpened()
        this.externalDataManager = dataManager
      }
      this
    }
  }

  protected def isOpenCore: Boolean

  override final def isOpen: Boolean = {
    if (this.externalDataManager == null) this.isOpenCore
    else this.externalDataManager.isOpen
  }

  override final def open(): Future[_] = {
    this.synchronized {
      // Already open, whether own or external, resolves at once without calling openCore.
      if (this.isOpen) Future.successful(Unit)
      // An open still running on ec is returned again rather than started twice.
      else if (this.pendingOpen != null && !this.pendingOpen.isCompleted) this.pendingOpen
      else {
        if (this.externalDataManager == null) {
          this.pendingOpen = Future {
            this.openCore()
          }
          this.pendingOpen
        }
        else { this.openInvoked = true; this.externalDataManager.open() }
      }
    }
  }

  protected def closeCore(): Unit

  override final def close(): Future[_] = {
    this.synchronized {
      if (this.isOpen) {
        if (this.externalDataManager == null)
          Future {
            this.closeCore()
          }
        // An external manager is closed only if this instance opened it.
        else if (this.openInvoked) { this.openInvoked = false; this.externalDataManager.close() }
        else Future.successful(Unit)
      }
      else Future.successful(Unit)
    }
  }

  protected def rollbackTxCore(): Unit

  protected def commitTxCore(): Unit

  protected def beginTxCore(): Unit

  protected def isInTransactionCore: Boolean

  /**
    * Request a dataManager rollback
    */
  override final def rollbackTx(): Future[_] = {
    this.synchronized {
      if (this.isInTransaction) {
        if (this.externalDataManager == null)
          Future {
            this.rollbackTxCore()
          }
        else this.externalDataManager.rollbackTx()
      }
      else Future.successful(Unit)
    }
  }

  /**
    * Request a dataManager commit
    */
  override final def commitTx(): Future[_] = {
    this.synchronized {
      if (this.isInTransaction) {
        if (this.externalDataManager == null)
          Future {
            this.commitTxCore()
          }
        else this.externalDataManager.commitTx()
      }
      else Future.successful(Unit)
    }
  }

  protected def openCore(): Unit

  /**
    * Begins a new transaction
    */
  override final def beginTx(): Future[_] = {
    this.synchronized {
      if (this.isOpen) {
        // A running transaction is not nested; the call resolves at once.
        if (this.isInTransaction) Future.successful(Unit)
        else {
          if (this.externalDataManager == null)
            Future {
              this.beginTxCore()
            }
          else this.externalDataManager.beginTx()
        }
      }
      else Future {
        // A closed manager yields a failed Future instead of throwing on the caller's thread.
        DataExHelper.throwConnectionClosed()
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
