/*
 * Throws InternalException with State.INTERNAL_ERROR and a message looked up by key in an
 * error-message resource, when a data manager is used while open or closed.
 */
package veltelix.data

import veltelix.exceptions.InternalException
import veltelix.util.{ResourceHelper, State}

abstract class DataExHelper {
  val ERROR_MESSAGES_RESOURCE = "com/emsoft/data/resources/ErrorMessages"

  def throwConnectionOpened(): Nothing = {
    throw new InternalException(
      State.INTERNAL_ERROR, ResourceHelper.getString(this.ERROR_MESSAGES_RESOURCE, "ConnectionOpenedExceptionMessage"))
  }

  def throwConnectionClosed(): Nothing = {
    throw new InternalException(
      State.INTERNAL_ERROR, ResourceHelper.getString(this.ERROR_MESSAGES_RESOURCE, "ConnectionClosedExceptionMessage"))
  }
}

/**
 * Shared instance the data managers call; each method returns Nothing, so it can end any branch.
 */
object DataExHelper extends DataExHelper
