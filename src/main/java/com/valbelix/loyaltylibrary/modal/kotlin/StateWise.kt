/*
 * Holds one state's name, registered count and points as nullable, mutable strings.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

class StateWise (stateName:String,registeredCount:String,points:String){
    var stateName : String? = stateName
    var registeredCount : String? = registeredCount
    var points : String? = points
}
