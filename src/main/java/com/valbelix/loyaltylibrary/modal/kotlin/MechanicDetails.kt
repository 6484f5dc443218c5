/*
 * Holds a mechanic's full profile: phones, email, birth date, garage and residence addresses,
 * assigned hierarchy ids and names, photos, and answers about the garage's work and stock. Every
 * field is a mutable property, set one at a time after the object is built.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

class MechanicDetails {
    var photo: String? = null
    var mechanicName: String? = null
    var mobileNo1: String? = null
    var mobileNo2: String? = null
    var garageName: String? = null
    /**
     * State and district are each kept as a separate id and name pair, and nothing in this class
     * keeps the two in step.
     */
    var garageStateId: String? = null
    var garageStateName: String? = null
    var garageDistrictId: String? = null
    var garageDistrictName: String? = null
    var garageAddress: String? = null
    var garageCity: String? = null
    var garageLandmark: String? = null
    var residenceAddress: String? = null
    var residenceCity: String? = null
    var residenceLandmark: String? = null
    var residencePinCode: String? = null
    var residenceStateId: String? = null
    var residenceStateName: String? = null
    var residenceDistrictId: String? = null
    var residenceDistrictName: String? = null
    var garagePinCode: String? = null
    var experience: String? = null
    var emailId: String? = null
    var dob: String? = null
    var roId: String? = null
    var roName: String? = null
    var distributorId: String? = null
    var distributorName: String? = null
    var aoId: String? = null
    var aoName: String? = null
    var apmId: String? = null
    var apmName: String? = null
    /**
     * addedBy is the only numeric field here, a nullable Long; everything else is text.
     */
    var addedBy: Long? = null
    var addedByType: String? = null
    var mechanicType: String? = null
    var addressProofPhoto1: String? = null
    var addressProofPhoto2: String? = null
    var garageFrontPhoto: String? = null
    var garageInsidePhoto: String? = null
    var exclusiveBulletMechanic: String? = null
    var bikeServicingPerDay: String? = null
    var spareStock: String? = null
    var uceBike: String? = null
    var uceTraining: String? = null
    var monthlyOil: String? = null
    /**
     * These three location fields start as empty strings rather than null, so code reading a fresh
     * object gets "" here but null from every other field.
     */
    var currentLocation: String? = ""
    var shopLatitude: String? = ""
    var shopLongitude: String? = ""

    /**
     * The explicit no-argument constructor lets callers build an empty object and then assign only
     * the fields they have.
     */
    constructor()
}
