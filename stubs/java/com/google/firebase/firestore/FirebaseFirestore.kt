// Stand-in for Cloud Firestore (com.google.firebase.firestore), which is not served here: one
// in-memory store per process with only the members data/FirebaseDataManager calls.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.util.TreeMap

class FirebaseFirestore private constructor() {

    private val gson = Gson()
    // collection -> document id -> the document as a JSON tree, so nothing the caller holds is
    // shared with the store; TreeMap keeps documents in id order, as Firestore returns them
    private val collections = HashMap<String, TreeMap<String, JsonElement>>()
    private val listeners = HashMap<String, MutableList<EventListener<QuerySnapshot>>>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    internal fun write(collection: String, id: String, data: Any?): Task<Void> {
        synchronized(this) {
            val documents = collections.getOrPut(collection) { TreeMap() }
            val changed = if (data == null) {
                documents.remove(id) != null
            } else {
                val tree = gson.toJsonTree(data)
                documents.put(id, tree) != tree
            }
            // Like Firestore, a write that changes nothing raises no snapshot.
            if (changed) listeners[collection]?.forEach { deliver(it, query(collection, emptyList())) }
        }
        return Tasks.forResult<Void>(null)
    }

    internal fun query(collection: String, filters: List<Filter>): QuerySnapshot = synchronized(this) {
        val documents = collections[collection].orEmpty().values
            .filter { document -> filters.all { it.matches(document) } }
        // A range filter orders by its field first, then by id.
        QuerySnapshot(gson, filters.firstOrNull()?.let { filter ->
            documents.sortedBy { filter.fieldOf(it) }
        } ?: documents)
    }

    internal fun listen(collection: String, listener: EventListener<QuerySnapshot>): ListenerRegistration {
        synchronized(this) {
            listeners.getOrPut(collection) { mutableListOf() }.add(listener)
            deliver(listener, query(collection, emptyList()))
        }
        return ListenerRegistration { synchronized(this) { listeners[collection]?.remove(listener) } }
    }

    // Results reach listeners on the main thread, as the real client delivers them, and none
    // reaches a listener removed in the meantime.
    private fun deliver(listener: EventListener<QuerySnapshot>, snapshot: QuerySnapshot) {
        Handler(Looper.getMainLooper()).post {
            if (synchronized(this) { listeners.values.any { listener in it } }) listener.onEvent(snapshot, null)
        }
    }

    companion object {
        private val processWide = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = processWide
    }
}

internal class Filter(private val fieldName: String, val lower: String?, val upper: String?) {

    fun fieldOf(document: JsonElement): String? =
        document.asJsonObject.get(fieldName)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString

    // lower is inclusive, upper exclusive; documents without the string field never match.
    fun matches(document: JsonElement): Boolean {
        val value = fieldOf(document) ?: return false
        return (lower == null || value >= lower) && (upper == null || value < upper)
    }
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collection: String,
    private val filters: List<Filter>
) {
    fun whereGreaterThanOrEqualTo(field: String, value: String) =
        Query(firestore, collection, filters + Filter(field, value, null))

    fun whereLessThan(field: String, value: String) =
        Query(firestore, collection, filters + Filter(field, null, value))

    fun get(): Task<QuerySnapshot> = Tasks.forResult(firestore.query(collection, filters))
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, collection: String) :
    Query(firestore, collection, emptyList()) {

    fun document(documentPath: String) = DocumentReference(firestore, collection, documentPath)

    // Fires once with the collection as it is, then again after every change to it.
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.listen(collection, listener)
}

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val collection: String,
    private val id: String
) {
    // Replaces the whole document.
    fun set(data: Any): Task<Void> = firestore.write(collection, id, data)

    fun delete(): Task<Void> = firestore.write(collection, id, null)
}

class QuerySnapshot internal constructor(private val gson: Gson, private val documents: List<JsonElement>) {

    // Builds fresh objects on every call.
    fun <T> toObjects(clazz: Class<T>): List<T> = documents.map { gson.fromJson(it, clazz) }
}

fun interface ListenerRegistration {
    fun remove()
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

class FirebaseFirestoreException(message: String) : Exception(message)
