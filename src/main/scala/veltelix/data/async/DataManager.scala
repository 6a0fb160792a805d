package veltelix.data.async

import scala.concurrent.Future

/**
  * Provides a common interface for managing DataManagers
  */
trait DataManager[T <: DataManager[T]] {
  /**
    * Indicates if a transaction was started
    */
  def isInTransaction: Boolean

  /**
    * Initialize the Connection as dataManager. The returned object is the one to be used.
    * The dataManager lifecycle won't be managed by this instance
    *
    * @param dataManager The dataManager to be used
    */
  def use(dataManager: T): this.type

  /**
    * Opens the connection
    */
  def open(): Future[_]

  /**
    * Closes the connection
    */
  def close(): Future[_]

  /**
    * Begins a new transaction
    */
  def beginTx(): Future[_]

  /**
    * Request a dataManager commit
    */
  def commitTx(): Future[_]

  /**
    * Request a dataManager rollback
    */
  def rollbackTx(): Future[_]

  /**
    * Indicates if the connection was opened
    */
  def isOpen: Boolean
}
