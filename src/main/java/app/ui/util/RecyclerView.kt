package app.ui.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.decoration.SpaceItemDecoration
import app.utils.AppUtils.dpToPx

/**
 * Replaces the layout manager with a linear one. Adds equal spacing on all four sides, defaulting
 * to dpToPx(8).
 */
fun RecyclerView.addLinearSpaceDecoration(space: Int = dpToPx(8)) =
    run {
        layoutManager = LinearLayoutManager(context)
        addItemDecoration(SpaceItemDecoration(space, space, space, space))
    }
