/*
 * Captures List<Coupon> in a TypeReference subclass whose type argument can be read at run time.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.Coupon
import com.fenlevan.scorpionapp.data.util.TypeReference

class GetCouponsTypeReference : TypeReference<List<Coupon>>() {

}
