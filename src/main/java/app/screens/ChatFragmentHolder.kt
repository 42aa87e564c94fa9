package app.screens

/**
 * Gives the picture callbacks of the chat screen access to that screen.
 */
internal class ChatFragmentHolder(val fragment: ChatFragment)
