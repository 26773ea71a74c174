/*
 * Renders EditarAgendaCompose with no working state or error, an empty search and group list,
 * today's date and callbacks that do nothing.
 */
package com.ixlatix.sincap.ui.modules.agenda.screens

import androidx.compose.runtime.Composable

import com.ixlatix.sincap.utils.localdate.LocalDateUtils

@Composable
internal fun ComposableSingletonsEditarAgendaScreenLambda1() = EditarAgendaCompose(
    working = null,
    cancel = {},
    save = {},
    searchQuery = "",
    updateSearchQuery = {},
    grupos = arrayListOf(),
    date = LocalDateUtils.now(),
    onGrupoSelectionChange = {},
    onDireccionSelectionChange = { _, _ -> },
    onToggleCollapse = {},
    wrapper = null
)
