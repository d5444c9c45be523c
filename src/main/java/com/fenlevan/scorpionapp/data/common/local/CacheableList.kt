/*
 * Adds id-based lookup and upsert to a list that is cached in StorageManager under the tag.
 */
package com.fenlevan.scorpionapp.data.common.local

import com.fenlevan.scorpionapp.data.interfaces.IdReferenceable

interface CacheableList<T>: Cacheable {

    val list: List<T>
        get() = StorageManager.instance.getList(tag)

    fun getObject(id: Int): T? {
        for (obj in list) {
            if ((obj as IdReferenceable).id == id) {
                return obj
            }
        }
        return null
    }

    fun addObject(obj: IdReferenceable, storage: CacheableStorage) {
        // An item with the same id is replaced in place; otherwise the item is appended. The whole
        // list is then written back through setObject.
        var index = list.indexOfFirst { (it as IdReferenceable).id == obj.id }
        val mutableList = list.toMutableList<Any?>()
        if (index == -1) {
            mutableList.add(obj)
        } else {
            mutableList[index] = obj
        }
        setObject(mutableList, storage)
    }

    fun isCached(storage: CacheableStorage): Boolean {
        // An empty list counts as not cached, even while the cache is valid.
        return (list.isNotEmpty() && isCacheValid(storage))
    }
}
