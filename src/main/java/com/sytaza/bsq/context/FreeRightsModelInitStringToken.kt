/*
 * Gson TypeToken subclass for the nullable String type, usable wherever decoding needs it.
 */
package com.sytaza.bsq.context

import com.google.gson.reflect.TypeToken

class FreeRightsModelInitStringToken : TypeToken<String?>()
