package pl.elnobex.mkonferencja.fragments

/** The business cards module (type 26) opened from the main screen. */
typealias NotesFragment = app.screens.BusinessCardsFragment
