/*
 * Runtime exception that carries a State value alongside its message.
 */
package veltelix.exceptions

import veltelix.util.State

class InternalException(val state: State.Value, message: String) extends RuntimeException(message)
