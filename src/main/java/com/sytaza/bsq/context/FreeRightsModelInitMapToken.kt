/*
 * Named Gson TypeToken subclass that keeps the Map<String, Int> generic arguments at runtime.
 */
package com.sytaza.bsq.context

import com.google.gson.reflect.TypeToken

class FreeRightsModelInitMapToken : TypeToken<Map<String, Int>>()
