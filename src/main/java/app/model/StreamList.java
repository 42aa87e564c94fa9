package app.model;

import java.util.List;

/**
 * The streams response as read with Gson.
 */
public class StreamList {
    private List<Stream> streams;

    public List<Stream> getStreams() { return streams; }
}
