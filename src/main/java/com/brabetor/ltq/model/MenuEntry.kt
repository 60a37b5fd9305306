package com.brabetor.ltq.model

import app.model.Identifiable

/**
 * icon defaults to 0 when not given.
 */
class MenuEntry(override val id: Int, override val title: String, val icon: Int = 0) : Identifiable
