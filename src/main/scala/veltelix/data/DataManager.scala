package veltelix.data

/**
  * Provides a common interface for managing DataManagers
  */
trait DataManager[T <: DataManager[T]] extends AutoCloseable {
  /**
    * Indicates if a transaction was started
    */
  def isInTransaction: Boolean

  /**
    * Initialize the Connection as dataManager.
    * The dataManager lifecycle won't be managed by this instance
    *
    * @param dataManager The dataManager to be used
    */
  def initialize(dataManager: T): Unit

  /**
    * Opens the connection
    */
  def open(): Unit

  /**
    * Opens the connection
    *
    * @param beginTransaction Indicates if a transaction must be started/initialized
    */
  def open(beginTransaction: Boolean): Unit

  /**
    * Closes the connection
    */
  def close(): Unit

  /**
    * Closes the connection
    *
    * @param commitTransaction Indicates if the transaction must be commit/rollback
    */
  def close(commitTransaction: Boolean): Unit

  /**
    * Begins a new transaction
    */
  def begin(): Unit

  /**
    * Request a dataManager commit
    */
  def commit(): Unit

  /**
    * Request a dataManager rollback
    */
  def rollback(): Unit

  /**
    * Indicates if the connection was opened
    */
  def isOpen: Boolean
}
