/*
 * Drives the chat screens end to end under Robolectric, each test starting from the launcher,
 * logging in and opening a module. The private helpers run in a fixed order: moduleAs opens the
 * module, rooms waits for the room list, row lays out a RecyclerView so a view holder exists, and
 * chat waits for a ChatFragment's messages before anything reads them. Every step that starts an
 * activity is followed by AppRun.next or AppRun.open, which hands the test the new activity.
 * Repository state is checked through MKApp.instance's chatRepository, so tests see what the app
 * stored as well as what it shows.
 */
package app.chat

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ChatAdapter
import app.adapters.ChatRoomAdapter
import app.adapters.StreamListAdapter
import app.screens.ChatFragment
import app.screens.ChatRoomsFragment
import app.screens.ParticipantsFragment
import app.screens.StreamsFragment
import app.testing.AppRun
import app.testing.StandInServer
import app.wall.pickPhoto
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.ChatActivity
import pl.elnobex.mkonferencja.activities.MainActivity
import pl.elnobex.mkonferencja.activities.ParticipantsActivity
import pl.elnobex.mkonferencja.activities.VideoWebActivity
import pl.mkonferencja.mowievents.R

/** Chat rooms, messages, private chats and live streams, from the launcher, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    /**
     * Each test gets a fresh server through this JUnit rule, so data one test adds or deletes does
     * not carry into the next.
     */
    @get:Rule val server = StandInServer()

    /** Launcher -> event switcher -> expo -> log in as [email] -> module [type]. */
    private fun moduleAs(email: String, password: String, type: Int): MainActivity {
        // Logging in comes before openModule, so the module is built for the logged-in user, and
        // that user decides whether delete buttons are shown.
        val main = AppRun.logIn(AppRun.openEvent(), email, password)
        main.openModule(main.getModule(type))
        AppRun.pump()
        return main
    }

    /**
     * findViewHolderForAdapterPosition only returns holders for rows that have been laid out, so
     * the list is measured and laid out first; the 8000 px height lets every row in these small
     * lists get a holder. A position with no row still ends in a NullPointerException from the !!.
     */
    private fun row(rv: RecyclerView, position: Int): RecyclerView.ViewHolder {
        rv.measure(0, 0)
        rv.layout(0, 0, 600, 8000)
        return rv.findViewHolderForAdapterPosition(position)!!
    }

    /**
     * Waits until room id 1 is in the adapter, so callers can tap position 1 without racing the
     * first sync.
     */
    private fun rooms(main: MainActivity): ChatRoomAdapter {
        val rv = (main.currentFragment as ChatRoomsFragment).content!!.recycler
        assertTrue(AppRun.idleUntil { (rv.adapter as ChatRoomAdapter).items.any { it.id == 1 } })
        return rv.adapter as ChatRoomAdapter
    }

    /**
     * Takes the first ChatFragment in the host, which may be a ChatActivity or a VideoWebActivity,
     * and waits until its adapter holds at least one message. A chat with no messages yet would
     * make this assertion fail, so the new private chat below reads its fragment directly.
     */
    private fun chat(host: FragmentActivity): ChatFragment {
        val fragment = host.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().first()
        assertTrue(AppRun.idleUntil { fragment.chatAdapter?.items?.isNotEmpty() == true })
        return fragment
    }

    private fun texts(fragment: ChatFragment) = fragment.chatAdapter!!.items.map { it.message }

    /**
     * Sets the text, then clicks send; with an empty text this still sends when a photo is
     * attached, as the second test shows.
     */
    private fun send(fragment: ChatFragment, text: String) {
        fragment.content!!.editText.setText(text)
        fragment.content!!.sendButton.performClick()
    }

    /** Waits for the snackbar telling when a stream starts, in small steps (a snackbar times out). */
    private fun showsStart(main: MainActivity): Boolean {
        // Formats the string resource with "@" and keeps only what comes before it, which gives
        // the fixed opening of the message whatever start time the app fills in. With a format
        // such as "Starts at %s" the prefix would be "Starts at ".
        val start = main.getString(R.string.live_stream_start_at, "@").substringBefore("@")
        // Polls for up to 10 seconds, idling the main looper 50 ms at a time. One long idle could
        // run past the snackbar's display time, so the text would already be gone when checked.
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            if (main.findViewById<TextView>(R.id.snackbar_text)?.text?.startsWith(start) == true) return true
            Thread.sleep(20)
        }
        return false
    }

    @Test
    fun readsRoomsAndAConversation() {
        val main = moduleAs("ola.nowak@example.com", "participant1", 14)
        val adapter = rooms(main)
        val rv = (main.currentFragment as ChatRoomsFragment).content!!.recycler
        // a section header above the rooms, then the room
        assertEquals(listOf(-1, 1), adapter.items.map { it.id })
        assertEquals(main.getString(R.string.general_channel), AppRun.texts(row(rv, 0).itemView).first())
        row(rv, 0).itemView.performClick()
        // Tapping the header starts no activity; only a room row does.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
        row(rv, 1).itemView.performClick()
        val chat = AppRun.next(main) as ChatActivity
        val messages = chat(chat)
        assertEquals(listOf("Welcome to the event chat!"), texts(messages))
        assertEquals("General", chat.title)
        // stored with the room's message version; the pull-down asks for the page after the shown ones
        val repo = MKApp.instance!!.chatRepository
        // The key is built from the repository's chatKey followed by room id 1, and the test
        // expects the version stored for that room's messages after the first sync to be 62.
        assertEquals(62, repo.getVersion("CHAT_VERSION${repo.chatKey}1"))
        // The offset passed is the number of messages already shown, so the request is for the
        // following page. With one message on the server that page is empty and the list stays the
        // same, which shows nothing was appended twice.
        messages.fetchMessages(messages.chatAdapter!!.itemCount)
        assertTrue(AppRun.idleUntil { !messages.content!!.swipeRefresh.isRefreshing })
        assertEquals(listOf("Welcome to the event chat!"), texts(messages))
    }

    @Test
    fun sendsAndStartsAPrivateChatThatReopensItsRoom() {
        val main = moduleAs("ola.nowak@example.com", "participant1", 14)
        val rooms = main.currentFragment as ChatRoomsFragment
        rooms(main)
        row(rooms.content!!.recycler, 1).itemView.performClick()
        val general = chat(AppRun.next(main) as ChatActivity)
        send(general, "Hello all")
        // The sent message appears after the existing welcome message, so new messages are added
        // at the end.
        assertTrue(AppRun.idleUntil { texts(general) == listOf("Welcome to the event chat!", "Hello all") })
        pickPhoto(general.requireActivity(), general.content!!.attachButton)
        // Picking a photo only sets pendingAttachmentPath; nothing is sent until the send button
        // is clicked.
        assertTrue(AppRun.idleUntil { general.pendingAttachmentPath != null })
        send(general, "")
        // Sending with an empty text and a pending photo adds a third message, and the pending
        // path is cleared afterwards so the next send carries no photo.
        assertTrue(AppRun.idleUntil { general.chatAdapter!!.items.size == 3 && general.pendingAttachmentPath == null })
        assertTrue(general.chatAdapter!!.items[2].photo.orEmpty().contains("/uploads/"))

        // the new-chat button: pick a participant, write to them
        rooms.content!!.fab.performClick()
        // The floating button starts the participant picker for a result; the test opens that same
        // intent itself to get the picker.
        val pickIntent = shadowOf(main).nextStartedActivityForResult.intent
        val picker = AppRun.open(pickIntent) as ParticipantsActivity
        val people = picker.supportFragmentManager.fragments.filterIsInstance<ParticipantsFragment>().first()
        assertTrue(AppRun.idleUntil { people.participants?.any { it.id == 104 } == true })
        people.content!!.list.performItemClick(null, people.participants!!.indexOfFirst { it.id == 104 }, 0)
        // The picker's result is handed back to the main activity by hand, since Robolectric does
        // not route results between activities; main then starts the private ChatActivity.
        shadowOf(main).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        val private = AppRun.next(main) as ChatActivity
        assertEquals("Jan Kowalski", private.title)
        // Read directly, without the chat helper, because the new room has no messages yet and
        // that helper waits for at least one.
        val first = private.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().first()
        send(first, "Hi Jan")
        assertTrue(AppRun.idleUntil { texts(first) == listOf("Hi Jan") })
        val repo = MKApp.instance!!.chatRepository
        // After the first message the repository records a private room for participant 104; the
        // next part relies on that record.
        assertTrue(AppRun.idleUntil { repo.findPrivateRoom(104) != null })

        // a second chat with the same participant continues the room
        val again = AppRun.open(Intent(main, ChatActivity::class.java).putExtra("receiverId", 104).putExtra("name", "Jan Kowalski"))
        // A new ChatActivity for the same receiverId shows the earlier message, so it found and
        // reused the recorded room.
        assertEquals(listOf("Hi Jan"), texts(chat(again as ChatActivity)))
    }

    @Test
    fun adminDeletesAMessageAndOnlyAdminsSeeDelete() {
        val main = moduleAs("admin@example.com", "admin1", 14)
        // The also block runs rooms first, so room 1 is loaded before row lays out the list and
        // clicks position 1.
        row((main.currentFragment as ChatRoomsFragment).content!!.recycler.also { rooms(main) }, 1).itemView.performClick()
        val chat = chat(AppRun.next(main) as ChatActivity)
        val delete = (row(chat.content!!.recyclerView, 0) as ChatAdapter.ChatViewHolder).deleteButton
        assertEquals(View.VISIBLE, delete.visibility)
        delete.performClick()
        AppRun.pump()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppRun.idleUntil { chat.chatAdapter!!.items.isEmpty() })
        // The deletion reaches local storage as well as the adapter: room 1 has no stored messages
        // left.
        assertTrue(MKApp.instance!!.chatRepository.getMessages(1).isEmpty())
    }

    @Test
    fun usersSeeNoDelete() {
        val main = moduleAs("ola.nowak@example.com", "participant1", 14)
        row((main.currentFragment as ChatRoomsFragment).content!!.recycler.also { rooms(main) }, 1).itemView.performClick()
        val chat = chat(AppRun.next(main) as ChatActivity)
        // For a participant the delete button is GONE, so it takes no space in the row.
        assertEquals(View.GONE, (row(chat.content!!.recyclerView, 0) as ChatAdapter.ChatViewHolder).deleteButton.visibility)
    }

    @Test
    fun streamsOpenWithTheirChatOrTellWhenTheyStart() {
        val main = moduleAs("ola.nowak@example.com", "participant1", 35)
        val rv = (main.currentFragment as StreamsFragment).binding!!.listView
        // Both streams must be loaded before their positions are looked up by name, because the
        // order in the list is not assumed.
        assertTrue(AppRun.idleUntil { (rv.adapter as StreamListAdapter).streams.size == 2 })
        val streams = (rv.adapter as StreamListAdapter).streams
        // one that has not started yet
        (row(rv, streams.indexOfFirst { it.streamName == "Main stage" }) as StreamListAdapter.StreamViewHolder).joinButton.performClick()
        // A stream that has not started shows the start-time snackbar and starts no activity.
        assertTrue(showsStart(main))
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())

        (row(rv, streams.indexOfFirst { it.streamName == "Workshop room" }) as StreamListAdapter.StreamViewHolder).joinButton.performClick()
        val video = AppRun.next(main) as VideoWebActivity
        // A stream that has started opens VideoWebActivity with a ChatFragment inside, which shows
        // the welcome message.
        assertEquals(listOf("Welcome to the event chat!"), texts(chat(video)))
    }
}
