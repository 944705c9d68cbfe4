package com.syvitia.sdk.agreementsigning.bean

/**
 *
 *  Assigned agreements contain agreements to be signed.
 */
class IGGAssignedAgreements {
    var agreements: List<IGGAgreement>? = null


    /**
     * Supply a sorted list of agreements according to the list of types.
     * @param agreementsOrderInType list of agreement types giving the order
     */
    fun orderInType(agreementsOrderInType: List<Int>):List<IGGAgreement>?{
        agreements?.let {aAgreements->
            if (aAgreements.isNotEmpty()){
                val ordered=ArrayList<IGGAgreement>()
                // This is a working copy. Each match is removed from it, so a type listed twice
                // still yields its agreement once, and the leftovers keep their original order.
                val waitSortAgreements=aAgreements.subList(0,aAgreements.size).toMutableList()
                for (type in agreementsOrderInType) {
                    val iter=waitSortAgreements.iterator()
                    while (iter.hasNext()){
                        val agreement=iter.next()
                        if (type== agreement.type) {
                            ordered.add(agreement)
                            iter.remove()
                        }
                    }
                }
                for (agreement in waitSortAgreements) {
                    ordered.add(agreement)
                }
                return ordered.toList()
            }
        }
        return null
    }

    /**
     * Obtain the agreement of specified type.
     * @param type The type of agreement in IGGAgreement.type.
     */
    operator fun get(type: Int): IGGAgreement? = agreements?.firstOrNull { it.type == type }

}
