/*
 * Data manager that works only through an external manager given to its constructor or initialize:
 * its own hooks report closed with no transaction, and every other core hook throws an
 * unsupported-operation error.
 */
package veltelix.data

import veltelix.exceptions.ExHelper

class DataManagerImpl[T <: AbstractDataManager[T]] extends AbstractDataManager[T] {

  def this(dataManager: T) = {
    this()
    this.initialize(dataManager)
  }

  /**
   * Without an external manager, open sees false here and reaches openCore, which throws.
   */
  override protected def isOpenCore: Boolean = false

  override protected def openCore(): Unit = ExHelper.throwUnsupportedOperation()

  override protected def closeCore(): Unit = ExHelper.throwUnsupportedOperation()

  override protected def rollbackCore(): Unit = ExHelper.throwUnsupportedOperation()

  override protected def commitCore(): Unit = ExHelper.throwUnsupportedOperation()

  override protected def beginCore(): Unit = ExHelper.throwUnsupportedOperation()

  override protected def isInTransactionCore: Boolean = false
}
