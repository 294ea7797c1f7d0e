/*
 * Named Gson TypeToken subclass that captures the nullable String type.
 */
package com.sytaza.bsq.context

import com.google.gson.reflect.TypeToken

class FreeRightsModelGetExpireTimeToken : TypeToken<String?>()
