/*
 * Caches values by key; the creator runs only when the key is absent.
 */
package veltelix.data

import scala.collection.mutable.HashMap

trait SimpleMemoryRepository[TKey, T] {
  protected val cacheMap: HashMap[TKey, T] = HashMap[TKey, T]()

  def getOrCreate(key: TKey, creator: => T): T = cacheMap.getOrElseUpdate(key, creator)
}
