/*
 * Another named Gson TypeToken subclass for the nullable String type.
 */
package com.sytaza.bsq.context

import com.google.gson.reflect.TypeToken

class FreeRightsModelSetCompletedToken : TypeToken<String?>()
