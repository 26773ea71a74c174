/*
 * Pairs a list of permission strings with one text describing them.
 */
package com.ixlatix.sincap.ui.modules.prerequisite.screens

data class PermissionModel (
    val permission: List<String>,
    val description: String
)
