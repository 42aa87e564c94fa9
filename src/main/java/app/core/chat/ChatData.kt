/*
 * Holds the timestamp of a rooms update, delivered to observers.
 */
package app.core.chat

data class ChatData(val roomsTimestamp:Long){

}
