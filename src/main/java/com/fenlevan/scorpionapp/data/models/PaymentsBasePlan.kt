/*
 * Three nullable properties that any implementer must override as settable vars.
 */
package com.fenlevan.scorpionapp.data.models

interface PaymentsBasePlan {
    var id: String?
    var nickname: String?
    var amount: Int?
}
