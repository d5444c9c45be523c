/*
 * Keeps one shared list of in-flight API requests so that equal requests are sent only once. A new
 * request is stored and started, while a duplicate merges its callbacks into the request already
 * running.
 */
package com.fenlevan.scorpionapp.data.common

class APITaskQueue {

    private var requests: List<APIRequest> = listOf()

    companion object {
        private val sharedInstance = APITaskQueue()
        val instance: APITaskQueue
            get() = sharedInstance
    }

    fun registerRequest(request: APIRequest): Boolean {
        val existingRequest = requests.firstOrNull{ it == request }
        if (existingRequest == null) {
            requests = requests.plus(request)
            APITask.execute(request)
            return true
        } else {
            // An equal request is already running; attach the new callbacks to it
            request.apiRequestCallbacks.map { existingRequest.apiRequestCallbacks.add(it) }
            return false
        }
    }

    fun unregisterRequest(request: APIRequest) {
        // Until this is called, later equal requests keep merging into this one and are never
        // executed.
        requests = requests.minus(request)
    }
}
