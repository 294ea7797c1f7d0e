/*
 * Gson TypeToken subclass capturing nullable String for deserialization calls.
 */
package com.sytaza.bsq.context

import com.google.gson.reflect.TypeToken

class LaunchModelInitSecondToken : TypeToken<String?>()
