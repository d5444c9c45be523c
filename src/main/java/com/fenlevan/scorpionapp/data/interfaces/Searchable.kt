package com.fenlevan.scorpionapp.data.interfaces

interface Searchable {
    val searchTitle: String?
}

fun List<Searchable>.filterContains(substring: String): List<Searchable>{
    // Empty substring returns the list unchanged. Matching ignores case, and a null searchTitle
    // throws.
    if(substring.isEmpty()) return this
    return this.filter { it.searchTitle!!.lowercase().contains(substring.lowercase()) }
}
