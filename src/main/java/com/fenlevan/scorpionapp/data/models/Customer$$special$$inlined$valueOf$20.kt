/*
 * Subclasses TypeReference so that Boolean is the type argument it carries.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class `Customer$$special$$inlined$valueOf$20` : TypeReference<Boolean>()
