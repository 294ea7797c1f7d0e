/*
 * Holds one user's account and registration record as a mutable, Java-serializable value in which
 * every field is optional and starts as null.
 */
package com.sytaza.bsq.api

import java.io.Serializable

/**
 * Every parameter has a default, so a no-argument constructor exists, and the generated equals,
 * hashCode, toString and copy cover all fields. Java serialization succeeds only if the values
 * held in the Any? fields are serializable themselves.
 */
data class UserPrincipalEntity(var address: String? = null,
  var addressPca: Any? = null,
  var avatar: String? = null,
  var birthday: String? = null,
  var createdAt: String? = null,
  var createdBy: String? = null,
  var delFlag: Boolean? = null,
  var email: String? = null,
  var enableFlag: Boolean? = null,
  var gender: Int? = null,
  var id: String? = null,
  var inviteCode: String? = null,
  var loginId: String? = null,
  var loginPassword: String? = null,
  var name: String? = null,
  var nickName: String? = null,
  var profile: Any? = null,
  var referrerCode: String? = null,
  var referrerId: String? = null,
  var registerChannel: String? = null,
  var registerDate: String? = null,
  var registerPayload: Any? = null,
  var registerType: String? = null,
  var resignFlag: Boolean? = null,
  var type: String? = null,
  var uniqueId: String? = null,
  var uniquePhone: String? = null,
  var updatedAt: String? = null,
  var updatedBy: String? = null
) :
  Serializable
