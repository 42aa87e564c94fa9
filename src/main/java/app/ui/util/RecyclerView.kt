package app.ui.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.decoration.SpaceItemDecoration
import app.util.dip

/**
 * Replaces the layout manager with a linear one. Adds equal spacing on all four sides, defaulting
 * to dip(8).
 */
fun RecyclerView.addLinearSpaceDecoration(space: Int = dip(8)) =
    run {
        layoutManager = LinearLayoutManager(context)
        addItemDecoration(SpaceItemDecoration(space, space, space, space))
    }
