// Stands in for the missing video SDK (com.mibevo.lmi.utils): orEmpty for primitive arrays that
// camera characteristics may leave null.
package com.mibevo.lmi.utils

fun IntArray?.orEmpty(): IntArray = this ?: IntArray(0)
