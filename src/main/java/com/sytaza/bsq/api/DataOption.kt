/*
 * Recursive option-tree node with a label, a value, a selectable flag and nested children.
 */
package com.sytaza.bsq.api

import java.io.Serializable

data class DataOption (
  var children: List<DataOption>? = null,
  var label: String? = null,
  var selectable: Boolean? = null,
  var value: String? = null,
): Serializable
