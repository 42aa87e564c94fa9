package app.meeting

/**
 * The server's answer to a user's post of time slots, as ConferenceKtManager returns it.
 */
typealias UserPostsRep = String?
