/*
 * Mutable holder for one user's profile, contact, location, parent-link, points, tag and photo
 * data, with no behaviour beyond property access. Every property has an initializer (null, 0.0 or
 * an empty list), so the no-argument constructor gives a blank object that callers fill field by
 * field. No property is derived from another, so related pairs are independent.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

import java.util.ArrayList

class User {
    var formNo: String? = null
    var location: String? = null
    var companyType: String? = null
    var companyName: String? = null
    var contactPerson: String? = null
    var contactNo: String? = null
    var phone: String? = null
    var landmark: String? = null
    var address: String? = null
    var phoneNo: String? = null
    var mailId: String? = null
    var password: String? = null
    var pincode: String? = null
    var strUserId: String? = null
    var userId: String? = null
    var userType: String? = null
    /**
     * Point totals are non-nullable Doubles starting at 0.0, unlike most other values here, which
     * are nullable strings.
     */
    var pointsAccumlated = 0.0
    var pointsRedeemed = 0.0
    /**
     * Nothing in this class keeps this Long in step with the String parentId.
     */
    var intParentId: Long? = null
    var parentId: String? = null
    var parentUserType: String? = null
    /**
     * Declared val with a null initializer, so Kotlin code cannot assign it; the mutable Long
     * addedBY is a separate property.
     */
    val addedBy: String? = null
    var addedBY: Long? = null
    var geoAddress: String? = null
    var geoLocation: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var tier: String? = null
    var communicationAddress: String? = null
    var statusFlag: String? = null
    var addedByType: String? = null
    var additionalParentId: String? = null
    var dob: String? = null
    var married: String? = null
    var dtAnniversary: String? = null
    var dtAnniversaryDate: String? = null
    var id: Long? = null
    var finalLapsedPoints = 0.0
    var name: String? = null
    var loginId: Long? = null
    var mobileNo3: String? = null
    var mobileNo2: String? = null
    var mobileNo1: String? = null
    var totalCurrentBalance: String? = null
    var dtIssueDate: String? = null
    var flag: String? = null
    var stdCode: String? = null
    var stdCode2: String? = null
    var cityId: String? = null
    var cityName: String? = null
    var rCityName: String? = null
    var stateId: String? = null
    var stateName: String? = null
    var districtId: String? = null
    var districtName: String? = null
    var profileUrl: String? = null
    var btDeletedFlag: Boolean? = null
    var btUsedOne: Boolean? = null
    var pilotTag: Int? = null
    /**
     * Starts as an empty java.util.ArrayList rather than null, so elements can be added without a
     * null check.
     */
    var mechanicTagType = ArrayList<TagType>()
    var tagType: String? = null
    var ots: Int? = null
    var approvedDisapprovedRemark: String? = null
    var approvedRemark: String? = null
    var nameOfChildren: String? = null
    var photo: String? = null
    var shopPhoto: String? = null
    var shopInsidePhoto: String? = null
    var shopPhotoText: String? = null
    var personDOB: String? = null
    var addressProofPhoto: String? = null
    var addressProofPhoto2: String? = null
    var personPhotoText: String? = null
        get() = field
    var appVersion: String? = null
    var deletedOn: String? = null
    var createdOn: String? = null
    var updatedOn: String? = null
}
