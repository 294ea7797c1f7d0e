/*
 * Named Gson TypeToken subclass that captures the nullable Int type.
 */
package com.sytaza.bsq.context

import com.google.gson.reflect.TypeToken

class FreeRightsModelInitIntToken : TypeToken<Int?>()
