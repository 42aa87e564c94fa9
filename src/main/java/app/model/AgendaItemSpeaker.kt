package app.model

/**
 * One speaker link of an agenda item, read with Gson from the item's agendaItemSpeakers JSON.
 */
class AgendaItemSpeaker(
    val speakerId: Int,
    val roleId: Int,
    val order: Int?
)
