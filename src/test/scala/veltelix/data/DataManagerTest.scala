/*
 * Drives SessionDataManager and DataManagerImpl through sequences of open, begin, commit, rollback
 * and close. Each test then compares the ordered core calls a Recorder logged with the calls those
 * states should trigger. Recorder supplies the *Core hooks, so each entry in its calls list marks
 * a point where the base class decided real work was needed. Wrapper tests give one Recorder to
 * another manager as its external manager and check that the wrapper undoes only the opening and
 * transaction it started. Failures are checked by exception type and, through assertInternal, by
 * state and message.
 */
package veltelix.data

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import scala.collection.mutable.ListBuffer
import veltelix.exceptions.InternalException
import veltelix.util.State

/** A caller's own manager: its *Core methods record what they were asked to do. */
class Recorder(ownSession: String = "own", beginError: Exception = null) extends SessionDataManager[String, Recorder] {
  /**
   * Ordered log of core calls; the tests compare it as a whole list, so both extra and missing
   * calls fail.
   */
  val calls = ListBuffer[String]()
  /**
   * Back isOpenCore and isInTransactionCore, so the base class sees the state these hooks
   * produced.
   */
  private var opened, inTransaction = false
  // The session getSession returns for this manager when no external manager is set.
  session = ownSession

  override protected def isOpenCore: Boolean = opened
  override protected def openCore(): Unit = { calls += "open"; opened = true }
  override protected def closeCore(): Unit = { calls += "close"; opened = false }
  override protected def beginCore(): Unit = {
    // Thrown before anything is recorded, so a failing begin leaves no "begin" entry and
    // inTransaction stays false.
    if (beginError != null) throw beginError
    calls += "begin"; inTransaction = true
  }
  override protected def commitCore(): Unit = { calls += "commit"; inTransaction = false }
  override protected def rollbackCore(): Unit = { calls += "rollback"; inTransaction = false }
  override protected def isInTransactionCore: Boolean = inTransaction
}

class DataManagerTest {
  /**
   * The call is taken by name, so it first runs inside assertThrows and does not throw while the
   * arguments are evaluated.
   */
  private def assertInternal(message: String)(call: => Any): Unit = {
    val e = assertThrows(classOf[InternalException], () => call)
    assertEquals(State.INTERNAL_ERROR, e.state)
    assertEquals(message, e.getMessage)
  }

  @Test def ownLifecycleReachesCoreOnlyWhenStateCallsForIt(): Unit = {
    val m = new Recorder
    // The second open and the begin find the manager already open and in a transaction, so only
    // one "open" and one "begin" are expected.
    m.open(beginTransaction = true); m.open(beginTransaction = true); m.begin()
    m.close(commitTransaction = true)
    // All three find the manager closed with no transaction, so none of them adds to the log.
    m.commit(); m.rollback(); m.close()
    // The rollback follows a commit, so with no transaction left it logs nothing.
    m.open(); m.begin(); m.commit(); m.rollback()
    // The no-argument close through AutoCloseable is expected to roll back the open transaction
    // before closing.
    m.begin(); (m: AutoCloseable).close()
    assertEquals(List("open", "begin", "commit", "close", "open", "begin", "commit", "begin", "rollback", "close"), m.calls)
  }

  @Test def failedBeginOnOpenClosesAgainAndRethrows(): Unit = {
    val error = new IllegalStateException("begin failed")
    val m = new Recorder(beginError = error)
    // The same error instance must come out, not a wrapped one, after the half-opened connection
    // is closed again.
    assertSame(error, assertThrows(classOf[IllegalStateException], () => m.open(beginTransaction = true)))
    assertEquals(List("open", "close"), m.calls)
    assertFalse(m.isOpen)
  }

  @Test def closedManagerRefusesBeginAndSession(): Unit = {
    val m = new Recorder
    assertInternal("The connection is closed.")(m.begin())
    // getSession on a closed manager is refused like begin, with no core call.
    assertInternal("The connection is closed.")(m.getSession)
    assertTrue(m.calls.isEmpty)
  }

  @Test def wrapperUndoesOnlyWhatItOpened(): Unit = {
    val external = new Recorder
    val wrapper = new DataManagerImpl[Recorder](external)
    wrapper.open(beginTransaction = true); wrapper.close(commitTransaction = true)
    // Closing without commitTransaction is expected to roll back the transaction the wrapper
    // began.
    wrapper.open(beginTransaction = true); wrapper.close()
    assertEquals(List("open", "begin", "commit", "close", "open", "begin", "rollback", "close"), external.calls)

    external.calls.clear(); external.open(beginTransaction = true)
    // The external manager was already open and in a transaction, so the wrapper owns neither and
    // the external log stays unchanged.
    wrapper.open(beginTransaction = true); wrapper.commit(); wrapper.close(commitTransaction = true)
    assertEquals(List("open", "begin"), external.calls)
    assertTrue(external.isOpen && external.isInTransaction)
  }

  @Test def wrapperEndsOnlyTheTransactionItBegan(): Unit = {
    val external = new Recorder
    external.open()
    val wrapper = new DataManagerImpl[Recorder](external)
    wrapper.begin(); wrapper.rollback()
    // The wrapper began this transaction, so it commits it, but it did not open the connection, so
    // no "close" follows.
    wrapper.begin(); wrapper.close(commitTransaction = true)
    assertEquals(List("open", "begin", "rollback", "begin", "commit"), external.calls)
    assertTrue(external.isOpen && !external.isInTransaction)
  }

  @Test def initializeKeepsTheSameManagerAndRefusesAnotherWhileOpen(): Unit = {
    val external = new Recorder
    val wrapper = new DataManagerImpl[Recorder]
    wrapper.initialize(external)
    wrapper.open()
    // Passing the same manager again while open is accepted; only a different one is refused.
    wrapper.initialize(external)
    assertInternal("The connection is already open.")(wrapper.initialize(new Recorder))
    assertThrows(classOf[IllegalArgumentException], () => wrapper.initialize(null))
    wrapper.close()
    assertEquals(List("open", "close"), external.calls)
  }

  @Test def dataManagerImplWithoutExternalIsClosedAndCannotOpen(): Unit = {
    val m = new DataManagerImpl[Recorder]
    assertFalse(m.isOpen || m.isInTransaction)
    // With no external manager there is nothing to open, so open throws instead of reaching a core
    // method.
    assertThrows(classOf[UnsupportedOperationException], () => m.open())
  }

  @Test def sessionIsOwnOrTheExternals(): Unit = {
    val external = new Recorder("external")
    external.open()
    assertEquals("external", external.getSession)
    val wrapper = new Recorder("wrapper")
    // The wrapper is never opened itself; getSession succeeds because the external manager is
    // open.
    wrapper.initialize(external)
    assertEquals("external", wrapper.getSession)
  }

  @Test def repositoryCreatesOncePerKey(): Unit = {
    val repository = new SimpleMemoryRepository[String, Int] {}
    val created = ListBuffer[Int]()
    def create(value: Int) = { created += value; value }
    assertEquals(1, repository.getOrCreate("a", create(1)))
    // The value is passed by name and "a" already exists, so create(2) is never run, which leaves
    // created as List(1, 3).
    assertEquals(1, repository.getOrCreate("a", create(2)))
    assertEquals(3, repository.getOrCreate("b", create(3)))
    assertEquals(List(1, 3), created)
  }
}
