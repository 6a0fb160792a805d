/*
 * Checks the future-returning SessionDataManager: its *TxCore and other core hooks must run as
 * tasks on the implicit ExecutionContext. A counting context runs each task at once on the
 * caller's thread, so the results are ready by the time Await is called, and the test can count
 * submissions. Recorder logs core calls as the synchronous tests do, and use wires a wrapper to an
 * external Recorder.
 */
package veltelix.data.async

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import scala.collection.mutable.ListBuffer
import scala.concurrent.duration._
import scala.concurrent.{Await, ExecutionContext, Future}
import veltelix.exceptions.InternalException

class AsyncDataManagerTest {
  /** Counts what it runs, so a test sees the *Core methods go through it. */
  private var executed = 0
  private implicit val ec: ExecutionContext = new ExecutionContext {
    // Runs the task synchronously, so "executed" equals the number of tasks submitted.
    def execute(runnable: Runnable): Unit = { executed += 1; runnable.run() }
    def reportFailure(cause: Throwable): Unit = ()
  }

  class Recorder extends SessionDataManager[String, Recorder] {
    val calls = ListBuffer[String]()
    private var opened, inTransaction = false
    override protected def isOpenCore: Boolean = opened
    override protected def openCore(): Unit = { calls += "open"; opened = true }
    override protected def closeCore(): Unit = { calls += "close"; opened = false }
    override protected def beginTxCore(): Unit = { calls += "begin"; inTransaction = true }
    override protected def commitTxCore(): Unit = { calls += "commit"; inTransaction = false }
    override protected def rollbackTxCore(): Unit = { calls += "rollback"; inTransaction = false }
    override protected def isInTransactionCore: Boolean = inTransaction
  }

  /**
   * The five-second limit only guards against a future that never completes; with this context,
   * futures finish before Await is reached.
   */
  private def await(future: Future[_]): Any = Await.result(future, 5.seconds)

  @Test def coreMethodsRunInFuturesOnTheContext(): Unit = {
    val m = new Recorder
    await(m.open()); await(m.open())
    await(m.beginTx()); await(m.beginTx())
    await(m.commitTx()); await(m.beginTx()); await(m.rollbackTx()); await(m.close())
    assertEquals(List("open", "begin", "commit", "begin", "rollback", "close"), m.calls)
    // Six matches the six logged core calls, so the repeated open and beginTx must submit no task.
    assertEquals(6, executed)
  }

  @Test def beginTxOnClosedManagerFails(): Unit = {
    val future = new Recorder().beginTx()
    // The future is created outside assertThrows, so the InternalException has to arrive as the
    // future's failure; Await.result rethrows it.
    assertThrows(classOf[InternalException], () => await(future))
  }

  @Test def useDelegatesToTheExternalManager(): Unit = {
    val external = new Recorder
    val wrapper = new Recorder
    // use returns the wrapper itself, so calls can be chained.
    assertSame(wrapper, wrapper.use(external))
    await(wrapper.open()); await(wrapper.beginTx()); await(wrapper.commitTx())
    wrapper.use(external)
    assertThrows(classOf[InternalException], () => wrapper.use(new Recorder))
    await(wrapper.close())
    // This time the external manager opened itself, so the wrapper's close leaves it open and adds
    // no "close".
    await(external.open()); await(wrapper.close())
    assertTrue(external.isOpen)
    assertEquals(List("open", "begin", "commit", "close", "open"), external.calls)
    // Every core call went to the external manager, none to the wrapper's own hooks.
    assertTrue(wrapper.calls.isEmpty)
  }
}
