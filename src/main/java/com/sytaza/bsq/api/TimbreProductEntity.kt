/*
 * Holds one record as mutable, nullable properties that all default to null, so any subset can be
 * set; Java serialization fails at runtime if an Any? field holds a non-serializable value.
 */
package com.sytaza.bsq.api

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
data class TimbreProductEntity (
  var age : String?  = null,
  var audioUrl : Any? = null,
  var classifyId : String? = null,
  var code : String? = null,
  var createdAt : String? = null,
  var createdBy : String? = null,
  var description : String? = null,
  var enableFlag : Boolean? = null,
  var gender : Int? = null,
  var id : String? = null,
  var imgUrl : String? = null,
  var isp : String? = null,
  var ispCode : String? = null,
  var ispParameter : Any? = null,
  var name : String? = null,
  var recommend : List<String>? = null,
  var sort : Int? = null,
  var sortBy : Any? = null,
  var tag : List<String>? = null,
  var type : String? = null,
  var unlockPayload : Any? = null,
  var unlockType : String? = null,
  var updatedAt : String? = null,
  var updatedBy : String? = null
) : java.io.Serializable
