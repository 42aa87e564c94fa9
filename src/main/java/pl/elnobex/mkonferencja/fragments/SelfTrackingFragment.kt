package pl.elnobex.mkonferencja.fragments

import androidx.fragment.app.Fragment

/**
 * A module screen that logs its own open events, so the main screen does not log them for it.
 */
abstract class SelfTrackingFragment : Fragment()
