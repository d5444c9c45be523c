/*
 * Subclasses TypeReference so that Double is the type argument it carries.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class `Config$$special$$inlined$valueOf$2` : TypeReference<Double>()
