/*
 * Subclasses TypeReference so that List<out Permission> is the type argument it carries.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class `Config$$special$$inlined$valueOf$1` : TypeReference<List<out Permission>>()
