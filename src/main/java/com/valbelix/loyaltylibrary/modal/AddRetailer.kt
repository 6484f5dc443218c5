/*
 * Holds the details for adding a retailer in one mutable object whose fields are all public var
 * properties, set one by one and read back elsewhere. It has no methods or checks of its own.
 * Nearly every field is a nullable String left at null until set, so readers must handle null for
 * any value not filled in.
 */
package com.valbelix.loyaltylibrary.modal

class AddRetailer {
    var retailerCode: String? = null
    var agreeForRbpTeleCalling: String? = null
    var prefTimeOfCall: String? = null
    var retDob: String? = null
    var retDistrictId: String? = null
    var retDistrictName: String? = null
    var retFirmAddress: String? = null
    var retFirmPincode: String? = null
    var retFirmDistrictId: String? = null
    var retFirmStateId: String? = null
    var strUserId: String? = null
    var retFirmLandmark: String? = null
    var retFirmDistrictName: String? = null
    var retFirmName: String? = null
    var retFirmStateName: String? = null
    var retFirmTehsil: String? = null
    var retGstNo: String? = null
    var retLandmark: String? = null
    var retMailId: String? = null
    var retMobileNo1: String? = null
    var retMobileNo2: String? = null
    var retName: String? = null
    var retPincode: String? = null
    /**
     * An Int?, unlike retFirmStateId, which is a String?, so moving a state id between the two
     * needs a conversion.
     */
    var retStateId: Int? = null
    var retStateName: String? = null
    var retTehsil: String? = null
    var retTypeOfOutlet: String? = null
    var retWeekoffDay: String? = null
    var retailerIdProofBackPhoto: String? = null
    var retailerIdProofFrontPhoto: String? = null
    var retailerOwnerPhoto: String? = null
    var retailerShopFrontPhoto: String? = null
    /**
     * retShopLng and retShopLat start as empty strings, not null, unlike the other nullable
     * fields.
     */
    var retShopLng: String? = ""
    var retShopLat: String? = ""
    /**
     * The only non-nullable field, so it can never hold null.
     */
    var retShopAddress: String = ""
    var retCompleteAddress: String? = null
    var retContactPerson: String? = null
    var idProofNo: String? = null
    var idProofType : String ? = null
    /**
     * Along with retStateId, one of just two Int? fields; every other field is text.
     */
    var retDistFromDistributor : Int? = null
    var partQty: String? = null
    var partNo : String? = null
    var noOfSubscirptionPart : String? = null
    var addedBy : String? = null
}
