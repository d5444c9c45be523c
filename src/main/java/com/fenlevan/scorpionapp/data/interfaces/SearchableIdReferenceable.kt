/*
 * Combines Searchable and IdReferenceable without adding members.
 */
package com.fenlevan.scorpionapp.data.interfaces

interface SearchableIdReferenceable : Searchable, IdReferenceable
