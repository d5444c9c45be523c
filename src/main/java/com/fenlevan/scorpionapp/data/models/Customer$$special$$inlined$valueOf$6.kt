/*
 * Subclasses TypeReference so that String is the type argument it carries.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class `Customer$$special$$inlined$valueOf$6` : TypeReference<String>()
