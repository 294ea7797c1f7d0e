package com.sytaza.bsq.ui

/**
 * The LocalNavController that MainHost provides, under the name some screens read it by.
 */
val localNavController = LocalNavController
